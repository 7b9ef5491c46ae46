/*
 * Gives every command handler a logger for its concrete class, logs each execution under the
 * command ID, and logs enablement checks only when their result changes.
 */
package brilato.gdmp.command;

import brilato.gdmp.gui.l10n.Messages;

import javax.inject.Inject;

import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.Translation;

/** What the handlers of the brilato.gdmp.command commands share: their logger and its messages. */
public abstract class GDMPHandler {

	private Logger logger;

	private Boolean lastCheckCanExecute;

	@Inject
	@Translation
	protected Messages messages;

	@Inject
	public void instantiateLogger(ILoggerProvider loggerProvider) {
		this.logger = loggerProvider.getClassLogger(this.getClass());
	}

	abstract String getID();

	protected void logExecution() {
		logger.info(messages.command_executed, getID());
	}

	protected boolean tryToLogCanExecute(boolean can) {
		// Logs the first check and afterwards only flips: checks returning true, true, false log
		// the first and the third.
		boolean log = lastCheckCanExecute != null ? lastCheckCanExecute ^ can : true;
		lastCheckCanExecute = can;
		if (log) {
			logger.info(messages.command_can_executed_result, getID(), can);
		}
		return can;
	}
}
