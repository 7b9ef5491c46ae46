/*
 * Base of the commands that edit one FPR: execute fetches the preference of the selected expert on
 * the selected criterion, hands it to the subclass's change, then reports the edit so the GDMP
 * counts as changed.
 */
package brilato.gdmp.command;

import brilato.fpr.FPR;
import brilato.gdmp.GDMP;
import brilato.gdmp.service.IGDMPService;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;

/** Changes the FPR of the selected expert on the selected criterion. */
public abstract class FPRHandler extends GDMPHandler {

	abstract void change(FPR fpr);

	@Execute
	public void execute(IGDMPService gdmpService) {
		logExecution();
		// The cast rests on canExecute, which enables the command only when the selected GDMP's
		// structure is FPR.ID.
		change((FPR) gdmpService.getSelection().getPreference(gdmpService.getSelectedExpert(),
				gdmpService.getSelectedCriterion()));
		gdmpService.notifyModifyExpertPreferences(gdmpService.getSelection(), gdmpService.getSelectedExpert());
	}

	@CanExecute
	public boolean canExecute(IGDMPService gdmpService) {
		GDMP gdmp = gdmpService.getSelection();
		return tryToLogCanExecute(gdmp != null && gdmpService.getSelectedExpert() != null
				&& gdmpService.getSelectedCriterion() != null && FPR.ID.equals(gdmp.getStructure()));
	}
}
