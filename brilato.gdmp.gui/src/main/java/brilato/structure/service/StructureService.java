/*
 * Keeps the structure types in a map keyed by each registry's id, filled once by the constructor
 * with two types, the second taking fuzzy set domains. Every lookup reads that map.
 */
package brilato.structure.service;

import brilato.decisionmatrix.DecisionMatrix;
import brilato.domain.fuzzyset.FuzzySet;
import brilato.fpr.FPR;
import brilato.structure.Structure;
import brilato.structure.definition.EElements;
import brilato.structure.definition.StructureRegistry;

import java.util.LinkedHashMap;
import java.util.Map;

public class StructureService implements IStructureService {

	/**
	 * Insertion order is kept, so getIds lists FPR.ID before DecisionMatrix.ID.
	 */
	private final Map<String, StructureRegistry> registries = new LinkedHashMap<>();

	public StructureService() {
		register(new StructureRegistry(FPR.ID, "Fuzzy preference relations", new FPR(0), null));
		register(new StructureRegistry(DecisionMatrix.ID, "Decision matrix", new DecisionMatrix(1, 0),
				new String[] { FuzzySet.TYPE }));
	}

	private void register(StructureRegistry registry) {
		registries.put(registry.getElement(EElements.id), registry);
	}

	@Override
	public String[] getIds() {
		return registries.keySet().toArray(new String[0]);
	}

	@Override
	public StructureRegistry getRegistry(String id) {
		return registries.get(id);
	}

	@Override
	public String getRegistryIdByName(String name) {
		// The first registry whose name matches wins; null when none does.
		return registries.values().stream().filter(r -> r.getElement(EElements.name).equals(name))
				.map(r -> r.getElement(EElements.id)).findFirst().orElse(null);
	}

	@Override
	public String[] getDomains(String structureId) {
		return registries.get(structureId).getDomains();
	}

	@Override
	public Structure createStructure(String structureId, int numAlternatives) {
		// New structures come from the registered prototype, so an unknown id throws
		// NullPointerException.
		return registries.get(structureId).getPrototype().createDefaultStructure(numAlternatives, 1);
	}
}
