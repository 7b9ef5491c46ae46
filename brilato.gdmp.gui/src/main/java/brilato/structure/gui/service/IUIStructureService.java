package brilato.structure.gui.service;

import brilato.structure.gui.composite.StructureComposite;

import org.eclipse.swt.widgets.Composite;

/** Makes the editors of the structure types. */
public interface IUIStructureService {

	/** The editor of the structure type, its matrix composite created in parent. */
	StructureComposite createGDMPComposite(String structureId, Composite parent);
}
