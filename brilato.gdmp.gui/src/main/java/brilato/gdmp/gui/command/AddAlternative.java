/*
 * Add-element command for alternatives: it gives AddElement its ID, localized name, the
 * "alternatives" GDMP field and the add command to run.
 */
package brilato.gdmp.gui.command;

public class AddAlternative extends AddElement {

	public static final String ID = "brilato.gdmp.gui.command.add_alternative";

	@Override
	String getID() {
		return ID;
	}

	@Override
	String getNLSName() {
		return messages.alternative;
	}

	@Override
	String getField() {
		return "alternatives";
	}

	@Override
	String getElementAddCommandID() {
		return "brilato.gdmp.command.add_alternative";
	}

}
