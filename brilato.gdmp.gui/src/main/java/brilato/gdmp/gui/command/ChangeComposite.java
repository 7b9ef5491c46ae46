/*
 * Handler that brings the domain composite of the structure composite chosen by the injected
 * preferences composite to the top of its StackLayout. It is enabled only when a GDMP is selected,
 * a non-empty expert and criterion are selected, the selection has at least one domain, and the
 * expert belongs to the GDMP's experts. The enablement result is logged only when it changes.
 */
package brilato.gdmp.gui.command;

import brilato.gdmp.GDMP;
import brilato.gdmp.gui.composite.PreferencesComposite;
import brilato.gdmp.gui.l10n.Messages;
import brilato.gdmp.service.IGDMPService;
import brilato.structure.gui.composite.StructureComposite;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.swt.custom.StackLayout;

public class ChangeComposite {

	public static final String ID = "brilato.gdmp.gui.command.change_composite";

	private Logger logger;

	@Inject
	@Translation
	private Messages messages;

	@Inject
	public void instantiateLogger(ILoggerProvider loggerProvider) {
		this.logger = loggerProvider.getClassLogger(this.getClass());
	}

	@Execute
	public void execute(@Named(PreferencesComposite.PREFERENCES_CLASS_COMPOSITE) PreferencesComposite preferencesComposite) {
		logger.info(messages.command_executed, ID);
		StructureComposite compositeToShow = preferencesComposite.getCompositeToShow();
		// The StackLayout is read from the domain composite's own data, so that data must hold the
		// layout or the cast fails.
		StackLayout layout = (StackLayout) compositeToShow.getDomainComposite().getData();
		layout.topControl = compositeToShow.getDomainComposite();
	}

	// CAN EXECUTE

	private Boolean lastCheckCanExecute;

	@CanExecute
	public boolean canExecute(IGDMPService gdmpService) {
		boolean can = checkCanCondition(//
				gdmpService.getSelection(), //
				gdmpService.getSelectedExpert(), //
				gdmpService.getSelectedCriterion(), //
				gdmpService);
		tryToLogCanExecute(can);
		return can;
	}

	private boolean checkCanCondition(GDMP gdmp, String expert, String criteria, IGDMPService gdmpService) {
		if (gdmp == null || expert == null || expert.isEmpty() || criteria == null || criteria.isEmpty()
				|| gdmpService.getSelection().getDomains().isEmpty()) {
			return false;
		}
		// Only the expert is checked for membership; the criterion only needs to be non-empty.
		return gdmp.getExperts().contains(expert);
	}

	private void tryToLogCanExecute(boolean can) {
		// XOR logs only when the result differs from the previous one, and the first result
		// always.
		boolean log = lastCheckCanExecute != null ? lastCheckCanExecute ^ can : true;
		lastCheckCanExecute = can;
		if (log) {
			logger.info(messages.command_can_executed_result, ID, can);
		}
	}

}
