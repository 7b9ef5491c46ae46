/*
 * Removes the selected expert, enabled while more than one expert remains.
 */
package brilato.gdmp.command;

public class RemoveExpert extends RemoveElement {

	@Override
	String getID() {
		return "brilato.gdmp.command.remove_expert";
	}

	@Override
	String getField() {
		return "experts";
	}

	@Override
	String getSelectionVariable() {
		return "SELECTED_EXPERT";
	}
}
