// Stand-in for KTableCellEditor (de.kupzog.ktable), not on Maven Central: only the members this project calls.
package de.kupzog.ktable;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

/** Edits one cell with a control laid over it; {@link #close(Object)} stores the value through the model. */
public abstract class KTableCellEditor {

	/** Activation signals, bits of {@link #getActivationSignals()}. */
	public static final int DOUBLECLICK = 1;
	public static final int SINGLECLICK = 2;

	private KTable table;
	private int col;
	private int row;
	private Control control;

	/** The clicks that open the editor; DOUBLECLICK unless overridden. */
	public int getActivationSignals() {
		return DOUBLECLICK;
	}

	/** Makes the control, a child of table, showing content. */
	protected abstract Control createControl(KTable table, Object content);

	void open(KTable table, int col, int row, Rectangle bounds) {
		this.table = table;
		this.col = col;
		this.row = row;
		control = createControl(table, table.getModel().getContentAt(col, row));
		control.setBounds(bounds);
		control.setFocus();
	}

	/** Removes the control; a non-null value is first stored with setContentAt (null cancels). */
	protected void close(Object value) {
		if (control == null)
			return;
		Control c = control;
		control = null;
		if (value != null)
			table.getModel().setContentAt(col, row, value);
		c.dispose();
		table.redraw();
	}
}
