/*
 * Clears the selected expert to return to the collective view; the command is enabled only while
 * an expert is selected, and each change of that enablement is logged.
 */
package brilato.gdmp.command;

import brilato.gdmp.service.IGDMPService;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;

/** Back to the collective view of the experts. */
public class DeselectExpert extends GDMPHandler {

	@Override
	String getID() {
		return "brilato.gdmp.command.deselect_expert";
	}

	@Execute
	public void execute(IGDMPService gdmpService) {
		logExecution();
		gdmpService.setSelectedExpert(null);
	}

	@CanExecute
	public boolean canExecute(IGDMPService gdmpService) {
		return tryToLogCanExecute(gdmpService.getSelectedExpert() != null);
	}
}
