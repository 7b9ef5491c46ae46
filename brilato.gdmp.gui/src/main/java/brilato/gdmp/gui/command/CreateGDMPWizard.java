/*
 * Handler that runs the wizard for creating a GDMP and returns the new GDMP, or null when the
 * wizard is cancelled. A child of the handler's context is filled with a fresh GDMP and four
 * wizard pages, each made by injection, and then the wizard itself is made from it. The wizard
 * runs in a WizardDialog, and the child context is disposed once the dialog returns, whatever the
 * outcome.
 */
package brilato.gdmp.gui.command;

import brilato.gdmp.GDMP;
import brilato.gdmp.gui.l10n.Messages;
import brilato.gdmp.gui.wizard.CreateWizard;
import brilato.gdmp.gui.wizard.page.AlternativesWizardPage;
import brilato.gdmp.gui.wizard.page.CriteriaWizardPage;
import brilato.gdmp.gui.wizard.page.ExpertsWizardPage;
import brilato.gdmp.gui.wizard.page.TypeOfInformationPage;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class CreateGDMPWizard {

	public static final String ID = "brilato.gdmp.gui.command.create_gdmp_wizard";

	private Logger logger;

	@Inject
	@Translation
	private Messages messages;

	@Inject
	public void instantiateLogger(ILoggerProvider loggerProvider) {
		this.logger = loggerProvider.getClassLogger(this.getClass());
	}

	@Execute
	public GDMP execute(IEclipseContext context, @Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
		logger.info(messages.command_executed, ID);
		CreateWizard createWizard = executeCreateWizard(context, shell);
		// The wizard reference is null exactly when the dialog did not end with OK.
		return validCreateWizard(createWizard) ? createWizard.getGDMP() : null;
	}

	private static CreateWizard executeCreateWizard(IEclipseContext context, Shell shell) {
		// A child context keeps the wizard's objects out of the caller's context and lets them be
		// discarded together.
		IEclipseContext wizardContext = context.createChild();
		CreateWizard createWizard = generateWizardElements(wizardContext);
		WizardDialog wizardDialog = new WizardDialog(shell, createWizard);
		CreateWizard result = wizardDialog.open() == Dialog.OK ? createWizard : null;
		wizardContext.dispose();
		return result;
	}

	// PRIVATE FUNCTIONS

	private static CreateWizard generateWizardElements(IEclipseContext context) {
		// Each object is registered before the next one is made, so objects made later can be
		// injected with those registered before them, and the wizard can be injected with all of
		// them.
		context.set(GDMP.class, ContextInjectionFactory.make(GDMP.class, context));
		context.set(ExpertsWizardPage.class, ContextInjectionFactory.make(ExpertsWizardPage.class, context));
		context.set(AlternativesWizardPage.class, ContextInjectionFactory.make(AlternativesWizardPage.class, context));
		context.set(CriteriaWizardPage.class, ContextInjectionFactory.make(CriteriaWizardPage.class, context));
		context.set(TypeOfInformationPage.class, ContextInjectionFactory.make(TypeOfInformationPage.class, context));
		CreateWizard createWizard = ContextInjectionFactory.make(CreateWizard.class, context);
		return createWizard;
	}

	private static boolean validCreateWizard(CreateWizard createWizard) {
		// This is true exactly when the dialog ended with OK.
		if (createWizard != null) {
			return true;
		}
		return false;
	}

}
