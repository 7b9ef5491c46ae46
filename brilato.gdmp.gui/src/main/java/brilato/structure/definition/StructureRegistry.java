package brilato.structure.definition;

import brilato.structure.Structure;

import java.util.Map;

/** A structure type: its elements, an empty structure of it, and the domain types it takes (null: none). */
public class StructureRegistry {

	private final Map<EElements, String> elements;
	private final Structure prototype;
	private final String[] domains;

	public StructureRegistry(String id, String name, Structure prototype, String[] domains) {
		this.elements = Map.of(EElements.id, id, EElements.name, name);
		this.prototype = prototype;
		this.domains = domains;
	}

	public String getElement(EElements element) {
		return elements.get(element);
	}

	public Structure getPrototype() {
		return prototype;
	}

	public String[] getDomains() {
		return domains;
	}
}
