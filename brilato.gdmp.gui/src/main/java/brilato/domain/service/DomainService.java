/*
 * Maps a domain type id to its display name and back. Only the fuzzy-set type is registered, so
 * any other id or name gives null.
 */
package brilato.domain.service;

import brilato.domain.fuzzyset.FuzzySet;

import java.util.Map;

public class DomainService implements IDomainService {

	private static final Map<String, String> NAMES = Map.of(FuzzySet.TYPE, "Fuzzy set");

	@Override
	public String getRegistryName(String typeId) {
		return NAMES.get(typeId);
	}

	@Override
	public String getRegistryId(String name) {
		return NAMES.entrySet().stream().filter(e -> e.getValue().equals(name)).map(Map.Entry::getKey).findFirst()
				.orElse(null);
	}
}
