/*
 * Add-element command for experts: it gives AddElement its ID, localized name, the "experts" GDMP
 * field and the add command to run.
 */
package brilato.gdmp.gui.command;

public class AddExpert extends AddElement {

	public static final String ID = "brilato.gdmp.gui.command.add_expert";

	@Override
	String getID() {
		return ID;
	}

	@Override
	String getNLSName() {
		return messages.expert;
	}

	@Override
	String getField() {
		return "experts";
	}

	@Override
	String getElementAddCommandID() {
		return "brilato.gdmp.command.add_expert";
	}

}
