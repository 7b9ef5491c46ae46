// Stand-in for KTableCellSelectionListener (de.kupzog.ktable), not on Maven Central: only the members this project calls.
package de.kupzog.ktable;

public interface KTableCellSelectionListener {

	void cellSelected(int col, int row, int statemask);

	void fixedCellSelected(int col, int row, int statemask);
}
