package brilato.ase.service;

import brilato.ase.Function;
import brilato.ase.ModuleBinding;

import java.util.Map;

/** The module bindings and their functions. */
public interface IASEService {

	/** The module bindings by name. */
	Map<String, ModuleBinding> getModuleBindings();

	/** The functions by category and name ("category/name"). */
	Map<String, Function> getFunctions();
}
