/*
 * Builds the editor composite for a structure id: the id picks a constructor from a fixed map, and
 * the new editor gets its widget under the given parent before it is returned.
 */
package brilato.structure.gui.service;

import brilato.decisionmatrix.DecisionMatrix;
import brilato.decisionmatrix.gui.composite.DecisionMatrixComposite;
import brilato.fpr.FPR;
import brilato.fpr.gui.composite.FPRComposite;
import brilato.structure.gui.composite.StructureComposite;

import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

public class UIStructureService implements IUIStructureService {

	private static final Map<String, Supplier<StructureComposite>> EDITORS = Map.of(FPR.ID, FPRComposite::new,
			DecisionMatrix.ID, DecisionMatrixComposite::new);

	@Override
	public StructureComposite createGDMPComposite(String structureId, Composite parent) {
		// An id not in the map yields null here, so the call throws NullPointerException.
		StructureComposite composite = EDITORS.get(structureId).get();
		composite.createComposite(parent);
		return composite;
	}
}
