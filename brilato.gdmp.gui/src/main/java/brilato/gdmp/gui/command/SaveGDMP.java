/*
 * Saves the problem currently selected in the injected service. The command is enabled only when
 * GDMP.checkCanSave accepts that selection, and each enablement result is logged on the first
 * check and afterwards only when it changes.
 */
package brilato.gdmp.gui.command;

import brilato.gdmp.GDMP;
import brilato.gdmp.gui.l10n.Messages;
import brilato.gdmp.service.IGDMPService;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.Translation;

public class SaveGDMP {
	public final static String ID = "brilato.gdmp.gui.command.save_gdmp";

	private Logger logger;

	private Boolean lastCheckCanExecute;

	@Inject
	@Translation
	protected Messages messages;

	@Inject
	public void instantiateLogger(final ILoggerProvider loggerProvider) {
		this.logger = loggerProvider.getClassLogger(getClass());
	}

	@Execute
	public boolean execute(IGDMPService gdmpService) {
		logger.info(messages.command_executed, ID);
		// The selection is read from the service again here rather than taken from the last
		// canExecute call.
		return gdmpService.save(gdmpService.getSelection());
	}

	@CanExecute
	public boolean canExecute(IGDMPService gdmpService) {
		boolean can = GDMP.checkCanSave(gdmpService.getSelection());
		tryToLogCanExecute(can);
		return can;
	}

	private void tryToLogCanExecute(boolean can) {
		boolean log = lastCheckCanExecute != null ? 
				lastCheckCanExecute ^ can : true;
		// Stored before logging so the next call compares against this result.
		lastCheckCanExecute = can;
		if(log)
			logger.info(messages.command_can_executed_result, ID, can);
	}
}
