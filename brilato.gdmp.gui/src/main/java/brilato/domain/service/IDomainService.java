package brilato.domain.service;

/** The registry of the domain types. */
public interface IDomainService {

	String getRegistryName(String typeId);

	String getRegistryId(String name);
}
