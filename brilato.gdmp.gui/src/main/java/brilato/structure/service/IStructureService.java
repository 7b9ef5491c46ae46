package brilato.structure.service;

import brilato.structure.Structure;
import brilato.structure.definition.StructureRegistry;

/** The registry of the structure types a GDMP can use. */
public interface IStructureService {

	String[] getIds();

	StructureRegistry getRegistry(String id);

	String getRegistryIdByName(String name);

	/** The ids of the domain types the structure takes, null when it takes none. */
	String[] getDomains(String structureId);

	/** A new structure of that type for an expert and a criterion, with no value given. */
	Structure createStructure(String structureId, int numAlternatives);
}
