/*
 * Removes the selected domain; the minimum of zero lets the last domain be removed too.
 */
package brilato.gdmp.command;

public class RemoveDomain extends RemoveElement {

	@Override
	String getID() {
		return "brilato.gdmp.command.remove_domain";
	}

	@Override
	String getField() {
		return "domains";
	}

	@Override
	String getSelectionVariable() {
		return "SELECTED_DOMAIN";
	}

	@Override
	int getMinimum() {
		return 0;
	}
}
