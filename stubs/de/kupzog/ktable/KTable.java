// Stand-in for KTable (de.kupzog.ktable), not on Maven Central: only the members this project calls.
package de.kupzog.ktable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A grid painted from a {@link KTableModel}, without scrolling, resizing or keyboard navigation.
 * A click selects a cell and may open the cell's editor. The style bits are ignored.
 */
public class KTable extends Canvas {

	private KTableModel model;
	private int rowsVisible = -1;
	private int colsVisible = -1;
	private Point clickPoint = new Point(0, 0);
	private final List<KTableCellSelectionListener> listeners = new ArrayList<>();

	public KTable(Composite parent, int style) {
		super(parent, SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.MouseDown, this::mouse);
		addListener(SWT.MouseDoubleClick, this::mouse);
		addListener(SWT.MouseMove, e -> {
			Point cell = cellAt(e.x, e.y);
			String tip = cell == null ? null : model.getTooltipAt(cell.x, cell.y);
			tip = tip == null || tip.isEmpty() ? null : tip;
			if (!Objects.equals(tip, getToolTipText()))
				setToolTipText(tip);
		});
	}

	public void setModel(KTableModel model) {
		this.model = model;
		redraw();
	}

	public KTableModel getModel() {
		return model;
	}

	/** Rows (from the top) that computeSize makes room for; all rows if never set. */
	public void setNumRowsVisibleInPreferredSize(int rows) {
		rowsVisible = rows;
	}

	/** Columns (from the left) that computeSize makes room for; all columns if never set. */
	public void setNumColsVisibleInPreferredSize(int cols) {
		colsVisible = cols;
	}

	/** clickPoint: the point of the cursor image taken as the click position (added to the mouse position). */
	public void setDefaultCursor(Cursor cursor, Point clickPoint) {
		setCursor(cursor);
		this.clickPoint = clickPoint;
	}

	public void addCellSelectionListener(KTableCellSelectionListener listener) {
		listeners.add(listener);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int w = 0;
		int h = 0;
		if (model != null) {
			int cols = colsVisible < 0 ? model.getColumnCount() : Math.min(colsVisible, model.getColumnCount());
			int rows = rowsVisible < 0 ? model.getRowCount() : Math.min(rowsVisible, model.getRowCount());
			for (int i = 0; i < cols; i++)
				w += model.getColumnWidth(i);
			for (int i = 0; i < rows; i++)
				h += model.getRowHeight(i);
		}
		Rectangle trim = computeTrim(0, 0, wHint == SWT.DEFAULT ? w : wHint, hHint == SWT.DEFAULT ? h : hHint);
		return new Point(trim.width, trim.height);
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		gc.fillRectangle(area);
		if (model == null)
			return;
		Color grid = getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		for (int row = 0, y = 0; row < model.getRowCount() && y < area.height; y += model.getRowHeight(row), row++) {
			int h = model.getRowHeight(row);
			for (int col = 0, x = 0; col < model.getColumnCount() && x < area.width; x += model.getColumnWidth(col), col++) {
				int w = model.getColumnWidth(col);
				model.getCellRenderer(col, row).drawCell(gc, new Rectangle(x, y, w - 1, h - 1), model.getContentAt(col, row));
				gc.setForeground(grid);
				gc.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
				gc.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
			}
		}
	}

	private void mouse(Event e) {
		if (e.type == SWT.MouseDown)
			forceFocus(); // an open editor loses the focus and closes
		Point cell = cellAt(e.x, e.y);
		if (cell == null || e.button != 1)
			return;
		int col = cell.x;
		int row = cell.y;
		boolean fixed = model.isFixedCell(col, row);
		if (e.type == SWT.MouseDown) {
			for (KTableCellSelectionListener l : List.copyOf(listeners)) {
				if (fixed)
					l.fixedCellSelected(col, row, e.stateMask);
				else
					l.cellSelected(col, row, e.stateMask);
			}
			redraw();
		}
		KTableCellEditor editor = fixed ? null : model.getCellEditor(col, row);
		int signal = e.type == SWT.MouseDown ? KTableCellEditor.SINGLECLICK : KTableCellEditor.DOUBLECLICK;
		if (editor != null && (editor.getActivationSignals() & signal) != 0)
			editor.open(this, col, row, getCellRect(col, row));
	}

	private Point cellAt(int x, int y) {
		if (model == null)
			return null;
		int col = index(x + clickPoint.x, model.getColumnCount(), true);
		int row = index(y + clickPoint.y, model.getRowCount(), false);
		return col < 0 || row < 0 ? null : new Point(col, row);
	}

	private int index(int pos, int count, boolean cols) {
		for (int i = 0; i < count; i++) {
			pos -= cols ? model.getColumnWidth(i) : model.getRowHeight(i);
			if (pos < 0)
				return i;
		}
		return -1;
	}

	private Rectangle getCellRect(int col, int row) {
		int x = 0;
		int y = 0;
		for (int i = 0; i < col; i++)
			x += model.getColumnWidth(i);
		for (int i = 0; i < row; i++)
			y += model.getRowHeight(i);
		return new Rectangle(x, y, model.getColumnWidth(col), model.getRowHeight(row));
	}
}
