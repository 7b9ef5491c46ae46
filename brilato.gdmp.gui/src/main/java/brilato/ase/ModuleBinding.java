package brilato.ase;

/** A module the GDMP editor can bind: its functions have its name as their category. */
public class ModuleBinding {

	private final String name;

	public ModuleBinding(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
