/*
 * Handler that opens the GDMP preferences dialog, built by injection from the handler's context,
 * after logging the execution. It is enabled only while the GDMP service reports a selected GDMP.
 */
package brilato.gdmp.gui.command;

import brilato.gdmp.gui.dialog.GDMPPreferencesDialog;
import brilato.gdmp.gui.l10n.Messages;
import brilato.gdmp.service.IGDMPService;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.Translation;

public class ModifyGDMPPreferences {

	public static final String ID = "brilato.gdmp.gui.command.modify_gdmp_preferences";

	private Logger logger;

	@Inject
	@Translation
	private Messages messages;

	@Inject
	private IGDMPService gdmpService;

	@Inject
	public void instantiateLogger(ILoggerProvider loggerProvider) {
		this.logger = loggerProvider.getClassLogger(this.getClass());
	}

	@Execute
	public void execute(IEclipseContext context) {
		logger.info(messages.command_executed, ID);
		// A new dialog is made on each execution, and the result of open is not used.
		GDMPPreferencesDialog dialog = ContextInjectionFactory.make(GDMPPreferencesDialog.class, context);
		dialog.open();
	}

	// CAN EXECUTE

	@CanExecute
	public boolean canExecute() {
		// The command is enabled exactly when a GDMP is selected; nothing else is checked.
		if (gdmpService.getSelection() != null) {
			return true;
		}
		return false;
	}

}
