/*
 * Adds the parameter's element to the selected GDMP's criteria.
 */
package brilato.gdmp.command;

public class AddCriterion extends AddElement {

	@Override
	String getID() {
		return "brilato.gdmp.command.add_criterion";
	}

	@Override
	String getField() {
		return "criteria";
	}
}
