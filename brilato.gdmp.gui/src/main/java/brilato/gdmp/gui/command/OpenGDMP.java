/*
 * Opens a decision problem from the GUI by asking the user for a file through an injected dialog.
 * It then passes that path to the command brilato.gdmp.command.open_gdmp through the Eclipse
 * handler service and returns the GDMP that handler produces. The logger is set by method
 * injection, so it exists before execute runs.
 */
package brilato.gdmp.gui.command;

import brilato.gdmp.GDMP;
import brilato.gdmp.gui.dialog.OpenGDMPDialog;
import brilato.gdmp.gui.l10n.Messages;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.jface.dialogs.Dialog;

public class OpenGDMP {
	public final static String ID = "brilato.gdmp.gui.command.open_gdmp";

	private Logger logger;
	
	@Inject
	private EHandlerService handlerService;
	@Inject
	private ECommandService commandService;
	@Inject
	@Translation
	private Messages messages;

	@Inject
	public void instantiateLogger(final ILoggerProvider loggerProvider) {
		this.logger = loggerProvider.getClassLogger(getClass());
	}

	@Execute
	public GDMP execute(IEclipseContext context) throws Exception {
		logger.info(messages.command_executed, ID);

		try {
			String file = requestFile(context);
			return executeOpenCommand(file);
		} catch(Exception e) {
			// Any failure in the dialog or the delegated handler comes out as a new exception that
			// carries only the translated wrong_file text.
			throw new Exception(messages.wrong_file);
		}
	}

	private String requestFile(IEclipseContext context) {
		OpenGDMPDialog dialog = ContextInjectionFactory.make(OpenGDMPDialog.class, context);
		// A cancelled or closed dialog yields null, and null is passed on as the file parameter.
		return dialog.open() == Dialog.OK ? dialog.getFile() : null;
	}

	private GDMP executeOpenCommand(String file) {
		ParameterizedCommand command = createOpenCommand(file);
		// The cast assumes the handler bound to the open command returns a GDMP.
		return (GDMP) handlerService.executeHandler(command);
	}

	private ParameterizedCommand createOpenCommand(String file) {
		Map<String, Object> parameters = new HashMap<>();
		// "file" is the parameter key the delegated open command receives.
		parameters.put("file", file);
		return commandService.createCommand("brilato.gdmp.command.open_gdmp", parameters);
	}
}
