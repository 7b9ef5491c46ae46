// Stand-in for KTableModel (de.kupzog.ktable), not on Maven Central: only the members this project calls.
package de.kupzog.ktable;

/** What a {@link KTable} asks of its model; cells are addressed (col, row), fixed rows/columns first. */
public interface KTableModel {

	Object getContentAt(int col, int row);

	void setContentAt(int col, int row, Object value);

	/** null: the cell is not editable. */
	KTableCellEditor getCellEditor(int col, int row);

	KTableCellRenderer getCellRenderer(int col, int row);

	int getRowCount();

	int getColumnCount();

	boolean isFixedCell(int col, int row);

	String getTooltipAt(int col, int row);

	int getColumnWidth(int col);

	int getRowHeight(int row);
}
