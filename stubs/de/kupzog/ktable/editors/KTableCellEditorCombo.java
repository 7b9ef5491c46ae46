// Stand-in for KTableCellEditorCombo (de.kupzog.ktable.editors), not on Maven Central: only the members this project calls.
package de.kupzog.ktable.editors;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;

/** A read-only Combo over the cell: choosing an item stores it (a String); Escape or focus-out cancels. */
public class KTableCellEditorCombo extends KTableCellEditor {

	private String[] items = {};

	public void setItems(String[] items) {
		this.items = items;
	}

	@Override
	protected Control createControl(KTable table, Object content) {
		Combo combo = new Combo(table, SWT.READ_ONLY);
		combo.setItems(items);
		combo.setText(content == null ? "" : content.toString());
		combo.addListener(SWT.Selection, e -> close(combo.getText()));
		combo.addListener(SWT.FocusOut, e -> {
			if (!combo.getListVisible()) // GTK: the open list takes the focus
				close(null);
		});
		combo.addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_ESCAPE) {
				e.doit = false;
				close(null);
			}
		});
		return combo;
	}
}
