/*
 * Base handler for commands that add a named element to a list field of the selected GDMP.
 * Subclasses supply the command ID, a localized noun, the field name and the id of the add command
 * to run. execute asks for a name in an InputDialog whose validator rejects empty names, names
 * already present in the field and names with disallowed characters. On OK, the trimmed name is
 * passed as the "element" parameter to the add command, and that command's boolean result is
 * returned. canExecute enables the command while a GDMP is selected and its field holds fewer than
 * 100 entries.
 */
package brilato.gdmp.gui.command;

import brilato.gdmp.GDMP;
import brilato.gdmp.gui.l10n.Messages;
import brilato.gdmp.service.IGDMPService;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

public abstract class AddElement {

	private static final String SPECIAL_CHARACTERS_PATTERN = "\\-\\_\\[\\]áéíóúÁÉÍÓÚàèìòùÀÈÌÒÙäëïöüÄËÏÖÜâêîôûÂÊÎÔÛñÑ";
	/**
	 * This negated class matches any character outside ASCII letters, digits, space, hyphen,
	 * underscore, square brackets, the listed accented vowels and ñ/Ñ, so "Plan A" passes and
	 * "Plan#A" is matched at '#'.
	 */
	private static final String NAMES_PATTERN = "[^a-zA-Z0-9 " + SPECIAL_CHARACTERS_PATTERN + "]";

	/**
	 * This string is shown in the error message; it lists only the punctuation that is allowed,
	 * not the accented letters.
	 */
	private static final String SPECIAL_CHARACTERS_READABLE = "-_[]";

	private Logger logger;

	@Inject
	private EHandlerService handlerService;

	@Inject
	private ECommandService commandService;

	@Inject
	@Translation
	protected Messages messages;

	@Inject
	public void instantiateLogger(ILoggerProvider loggerProvider) {
		this.logger = loggerProvider.getClassLogger(this.getClass());
	}

	@Execute
	public boolean execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, GDMP gdmp) {
		logger.info(messages.command_executed, getID());
		String element = requestName(shell, gdmp);
		// A null name means the dialog was cancelled, so the result is false and no command runs.
		return element != null ? executeAddElementCommand(element) : false;
	}

	// ABSTRACT GETTERS

	abstract String getID();

	// EXECUTE: REQUEST NAME

	private String requestName(Shell shell, GDMP gdmp) {
		String dialogTitle = MessageFormat.format(//
				messages.request_element_x_name_title, getNLSName());
		String initialValue = "";
		String dialogMessage = MessageFormat.format(//
				messages.request_element_x_name_message, getNLSName());
		IInputValidator validator = createValidatorForInputDialog(gdmp);
		InputDialog dialog = new InputDialog(shell, //
				dialogTitle, dialogMessage, initialValue, validator);
		// The value is trimmed the same way the validator trims it, so the name sent is the one
		// that was validated.
		return dialog.open() == InputDialog.OK ? dialog.getValue().trim() : null;
	}

	abstract String getNLSName();

	private IInputValidator createValidatorForInputDialog(GDMP gdmp) {
		// The existing names are taken once, when the dialog is built, and compared after
		// trimming, case-sensitively: "Expert 1" and "expert 1" are distinct.
		Set<String> currentNames = obtainCurrentNames(gdmp);
		return (String newText) -> {
			// The validator returns an error message, or null when the text is valid; it checks
			// for an empty name, then a duplicate, then a bad character.
			newText = newText.trim();
			if (newText.isEmpty()) {
				return messages.request_element_invalid_name_empty;
			}
			if (currentNames.contains(newText)) {
				return messages.request_element_invalid_name_duplicated;
			}
			return Pattern.compile(NAMES_PATTERN)//
					.matcher(newText)//
					.find() ? MessageFormat.format(messages.request_element_invalid_name_character,
							SPECIAL_CHARACTERS_READABLE) : null;
		};
	}

	private Set<String> obtainCurrentNames(GDMP gdmp) {
		// The unchecked cast expects the field to hold strings.
		return new HashSet<>((List<String>) gdmp.get(getField()));
	}

	abstract String getField();

	// EXECUTE: ADD ELEMENT

	private boolean executeAddElementCommand(String element) {
		ParameterizedCommand command = createAddElementCommand(element);
		// If no handler can run the command, the result is false; otherwise the cast expects a
		// Boolean result.
		return handlerService.canExecute(command) ? (boolean) handlerService.executeHandler(command) : false;
	}

	private ParameterizedCommand createAddElementCommand(String element) {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("element", element);
		return commandService.createCommand(getElementAddCommandID(), parameters);
	}

	abstract String getElementAddCommandID();

	// CAN EXECUTE

	private Boolean lastCheckCanExecute;

	@CanExecute
	public boolean canExecute(IGDMPService gdmpService) {
		boolean can = checkCanCondition(gdmpService.getSelection());
		tryToLogCanExecute(can);
		return can;
	}

	private boolean checkCanCondition(GDMP gdmp) {
		if (gdmp == null) {
			return false;
		}
		List<?> elements = gdmp.get(getField());
		// The limit is inclusive: 99 entries still allow one more, 100 disable the command.
		if (elements.size() >= 100) {
			return false;
		}
		return true;
	}

	private void tryToLogCanExecute(boolean can) {
		// XOR logs only when the result differs from the previous one; the first result is always
		// logged because the field starts as null.
		boolean log = lastCheckCanExecute != null ? lastCheckCanExecute ^ can : true;
		lastCheckCanExecute = can;
		if (log) {
			logger.info(messages.command_can_executed_result, getID(), can);
		}
	}

}
