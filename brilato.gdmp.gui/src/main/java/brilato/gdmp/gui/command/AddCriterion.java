/*
 * Add-element command for criteria: it gives AddElement its ID, localized name, the "criteria"
 * GDMP field and the add command to run.
 */
package brilato.gdmp.gui.command;

public class AddCriterion extends AddElement {

	public static final String ID = "brilato.gdmp.gui.command.add_criterion";

	@Override
	String getID() {
		return ID;
	}

	@Override
	String getNLSName() {
		return messages.criterion;
	}

	@Override
	String getField() {
		return "criteria";
	}

	@Override
	String getElementAddCommandID() {
		return "brilato.gdmp.command.add_criterion";
	}

}
