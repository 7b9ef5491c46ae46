package brilato.decisionmatrix.gui.composite;

import brilato.structure.gui.composite.MatrixStructureComposite;

/** The editor of a decision matrix: criteria in rows (the selected one for a single row), alternatives in columns. */
public class DecisionMatrixComposite extends MatrixStructureComposite {

	@Override
	protected String getRowHeader(int row) {
		boolean allCriteria = getRows() == criteria.size();
		return "c" + (allCriteria ? row + 1 : domainComposite.selectionIndexCriterion + 1);
	}

	@Override
	protected boolean isEditableCell(int row, int col) {
		return true;
	}

	@Override
	protected boolean isValidValue(double value) {
		return Double.isFinite(value);
	}
}
