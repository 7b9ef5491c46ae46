// Stand-in for KTableCellSelectionAdapter (de.kupzog.ktable), not on Maven Central: only the members this project calls.
package de.kupzog.ktable;

public class KTableCellSelectionAdapter implements KTableCellSelectionListener {

	@Override
	public void cellSelected(int col, int row, int statemask) {
	}

	@Override
	public void fixedCellSelected(int col, int row, int statemask) {
	}
}
