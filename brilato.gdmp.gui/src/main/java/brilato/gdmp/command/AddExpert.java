/*
 * Supplies the add-expert command ID and its target field, experts.
 */
package brilato.gdmp.command;

public class AddExpert extends AddElement {

	@Override
	String getID() {
		return "brilato.gdmp.command.add_expert";
	}

	@Override
	String getField() {
		return "experts";
	}
}
