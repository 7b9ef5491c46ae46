/*
 * Asks for a file with an open dialog, passes its path as the only parameter of the open command
 * through the handler service, and returns the command's result cast to a map keyed by
 * GDMPElements. Any exception on this path, including one thrown inside the command's handler or
 * by the cast, is replaced by a new exception carrying only the translated wrong-file message,
 * without the original exception attached.
 */
package brilato.gdmp.gui.command;

import brilato.gdmp.GDMPElements;
import brilato.gdmp.gui.l10n.Messages;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class OpenHandler {

	// Constants

	private static final String OPEN_COMMAND_ID = "brilato.gdmp.command.open";

	private static final String FILE_PARAMETER = "file";

	// Attributes

	@Inject
	private EHandlerService handlerService;
	@Inject
	private ECommandService commandService;
	@Inject @Translation
	private Messages messages;

	// Constructor

	public OpenHandler() {

	}

	// Public Methods

	@Execute
	public Map<GDMPElements, String> execute(Shell shell) throws Exception{
		try {
			// A cancelled dialog yields null, and that null is still passed on to the command.
			String file = requestFile(shell);

			Map<GDMPElements, String> gdmp = executeOpenCommand(file);
			return gdmp;
		} catch (Exception e) {
			throw new Exception(messages.wrong_file);
		}
	}

	// Private Methods

	private String requestFile(Shell shell) {
		FileDialog fileDialog = configRequestFileDialog(shell);

		String fileName = fileDialog.open();
		return fileName;
	}

	private FileDialog configRequestFileDialog(Shell shell) {
		// SWT.OPEN makes this an open dialog with the same filter as the create flow.
		FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
		fileDialog.setFilterNames(new String[] { messages.app_files });
		fileDialog
				.setFilterExtensions(new String[] { messages.app_valid_files });
		return fileDialog;
	}

	private Map<GDMPElements, String> executeOpenCommand(String file) {
		@SuppressWarnings("unchecked")
		Map<GDMPElements, String> gdmp = null;

		ParameterizedCommand command = createOpenCommand(file);
		// The cast checks only that the result is a Map; its key and value types are not checked
		// at runtime. A non-Map result throws here and becomes the wrong-file exception, while a
		// null result is returned as null.
		gdmp = (Map<GDMPElements, String>) handlerService
				.executeHandler(command);

		return gdmp;
	}

	private ParameterizedCommand createOpenCommand(String file) {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put(FILE_PARAMETER, file);

		return commandService.createCommand(OPEN_COMMAND_ID, parameters);
	}

}
