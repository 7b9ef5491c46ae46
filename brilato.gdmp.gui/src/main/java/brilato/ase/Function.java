package brilato.ase;

/** A function of a module binding (its category). */
public class Function {

	private final String name;
	private final String category;

	public Function(String name, String category) {
		this.name = name;
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}
}
