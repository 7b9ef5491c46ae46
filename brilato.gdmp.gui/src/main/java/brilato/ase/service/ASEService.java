/*
 * Loads the ase.properties resource next to this class as UTF-8. Each key becomes a module
 * binding, and each ';'-separated part of its value becomes a function of that binding. Both maps
 * keep the order of the sorted keys, and functions are keyed "binding/function": key "m" with
 * value "a;b" gives "m/a" and "m/b".
 */
package brilato.ase.service;

import brilato.ase.Function;
import brilato.ase.ModuleBinding;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/** The module bindings of the data file ase.properties: binding=its functions separated by ';'. */
public class ASEService implements IASEService {

	private final Map<String, ModuleBinding> moduleBindings = new LinkedHashMap<>();
	private final Map<String, Function> functions = new LinkedHashMap<>();

	public ASEService() {
		Properties data = new Properties();
		try (InputStream in = ASEService.class.getResourceAsStream("ase.properties")) {
			data.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			// A read failure is rethrown unchecked, so constructing the service fails rather than
			// leaving the maps empty.
			throw new UncheckedIOException(e);
		}
		data.stringPropertyNames().stream().sorted().forEach(name -> {
			moduleBindings.put(name, new ModuleBinding(name));
			Arrays.stream(data.getProperty(name).split(";"))
					.forEach(function -> functions.put(name + "/" + function, new Function(function, name)));
		});
	}

	@Override
	public Map<String, ModuleBinding> getModuleBindings() {
		return moduleBindings;
	}

	@Override
	public Map<String, Function> getFunctions() {
		return functions;
	}
}
