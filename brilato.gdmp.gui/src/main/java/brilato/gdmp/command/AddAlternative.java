/*
 * Adds the parameter's element to the selected GDMP's alternatives.
 */
package brilato.gdmp.command;

public class AddAlternative extends AddElement {

	@Override
	String getID() {
		return "brilato.gdmp.command.add_alternative";
	}

	@Override
	String getField() {
		return "alternatives";
	}
}
