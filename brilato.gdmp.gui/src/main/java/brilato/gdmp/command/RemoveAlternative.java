/*
 * Removes the selected alternative, enabled while more than one alternative remains.
 */
package brilato.gdmp.command;

public class RemoveAlternative extends RemoveElement {

	@Override
	String getID() {
		return "brilato.gdmp.command.remove_alternative";
	}

	@Override
	String getField() {
		return "alternatives";
	}

	@Override
	String getSelectionVariable() {
		return "SELECTED_ALTERNATIVE";
	}
}
