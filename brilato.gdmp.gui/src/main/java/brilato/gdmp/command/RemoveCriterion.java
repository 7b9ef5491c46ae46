/*
 * Removes the selected criterion, enabled while more than one criterion remains.
 */
package brilato.gdmp.command;

public class RemoveCriterion extends RemoveElement {

	@Override
	String getID() {
		return "brilato.gdmp.command.remove_criterion";
	}

	@Override
	String getField() {
		return "criteria";
	}

	@Override
	String getSelectionVariable() {
		return "SELECTED_CRITERION";
	}
}
