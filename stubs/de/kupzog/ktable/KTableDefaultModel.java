// Stand-in for KTableDefaultModel (de.kupzog.ktable), not on Maven Central: only the members this project calls.
package de.kupzog.ktable;

import org.eclipse.swt.graphics.Point;

/** A {@link KTableModel} whose public methods delegate to the do* and getInitial* methods of the subclass. */
public abstract class KTableDefaultModel implements KTableModel {

	public abstract Object doGetContentAt(int col, int row);

	public abstract void doSetContentAt(int col, int row, Object value);

	public abstract KTableCellEditor doGetCellEditor(int col, int row);

	public abstract KTableCellRenderer doGetCellRenderer(int col, int row);

	public abstract int doGetRowCount();

	public abstract int doGetColumnCount();

	public abstract String doGetTooltipAt(int col, int row);

	public abstract Point doBelongsToCell(int col, int row);

	public abstract int getFixedHeaderRowCount();

	public abstract int getFixedHeaderColumnCount();

	public abstract int getInitialColumnWidth(int col);

	public abstract int getInitialRowHeight(int row);

	/** Nothing to prepare here (sizes are asked of getInitial* each time); kept for callers. */
	public void initialize() {
	}

	public int getFixedSelectableRowCount() {
		return 0;
	}

	public int getFixedSelectableColumnCount() {
		return 0;
	}

	public int getInitialFirstRowHeight() {
		return getInitialRowHeight(0);
	}

	public int getRowHeightMinimum() {
		return 0;
	}

	/** Not asked by this KTable, which does not resize. */
	public boolean isColumnResizable(int col) {
		return false;
	}

	/** Not asked by this KTable, which does not resize. */
	public boolean isRowResizable(int row) {
		return false;
	}

	public boolean isHeaderCell(int col, int row) {
		return col < getFixedHeaderColumnCount() || row < getFixedHeaderRowCount();
	}

	@Override
	public boolean isFixedCell(int col, int row) {
		return col < getFixedColumnCount() || row < getFixedRowCount();
	}

	public int getFixedRowCount() {
		return getFixedHeaderRowCount() + getFixedSelectableRowCount();
	}

	public int getFixedColumnCount() {
		return getFixedHeaderColumnCount() + getFixedSelectableColumnCount();
	}

	@Override
	public Object getContentAt(int col, int row) {
		return doGetContentAt(col, row);
	}

	@Override
	public void setContentAt(int col, int row, Object value) {
		doSetContentAt(col, row, value);
	}

	@Override
	public KTableCellEditor getCellEditor(int col, int row) {
		return doGetCellEditor(col, row);
	}

	@Override
	public KTableCellRenderer getCellRenderer(int col, int row) {
		return doGetCellRenderer(col, row);
	}

	@Override
	public int getRowCount() {
		return doGetRowCount();
	}

	@Override
	public int getColumnCount() {
		return doGetColumnCount();
	}

	@Override
	public String getTooltipAt(int col, int row) {
		return doGetTooltipAt(col, row);
	}

	public Point belongsToCell(int col, int row) {
		return doBelongsToCell(col, row);
	}

	@Override
	public int getColumnWidth(int col) {
		return getInitialColumnWidth(col);
	}

	@Override
	public int getRowHeight(int row) {
		return Math.max(row == 0 ? getInitialFirstRowHeight() : getInitialRowHeight(row), getRowHeightMinimum());
	}
}
