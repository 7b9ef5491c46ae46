package brilato.fpr.gui.composite;

import brilato.structure.gui.composite.MatrixStructureComposite;

/** The editor of a fuzzy preference relation: alternatives in rows and columns, the diagonal fixed, values in [0,1]. */
public class FPRComposite extends MatrixStructureComposite {

	@Override
	protected String getRowHeader(int row) {
		return "x" + (row + 1);
	}

	@Override
	protected boolean isEditableCell(int row, int col) {
		return row != col;
	}

	@Override
	protected boolean isValidValue(double value) {
		return value >= 0 && value <= 1;
	}
}
