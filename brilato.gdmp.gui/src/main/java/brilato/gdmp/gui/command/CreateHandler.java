/*
 * Runs the create flow. A wizard with experts, alternatives and preferences pages is built in a
 * child context and shown. If the user finishes it, a save dialog asks for a path, and a non-empty
 * path is sent with the wizard's entries as parameters to a separate create command run through
 * the handler service. The returned value is the path: null when the wizard is cancelled, or
 * otherwise whatever the dialog gave, including null or empty, in which case no command runs.
 */
package brilato.gdmp.gui.command;

import brilato.fpr.gui.wizard.page.PreferencesWizardPage;
import brilato.gdmp.gui.l10n.Messages;
import brilato.gdmp.gui.wizard.CreateWizard;
import brilato.gdmp.gui.wizard.page.AlternativesWizardPage;
import brilato.gdmp.gui.wizard.page.ExpertsWizardPage;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class CreateHandler {

	// Constants

	private static final String CREATE_COMMAND_ID = "brilato.gdmp.command.create";

	/**
	 * Keys under which the path and the wizard entries are handed to the create command.
	 */
	private static final String FILE_PARAMETER = "file";
	private static final String ENTRIES_PARAMETER = "entries";

	// Attributes

	@Inject
	private EHandlerService handlerService;
	@Inject
	private ECommandService commandService;
	@Inject @Translation
	private Messages messages;

	// Constructor

	public CreateHandler() {

	}

	// Public Methods

	@Execute
	public String execute(Shell shell, IEclipseContext context)
			throws Exception {
		// Stays null when the wizard is cancelled, so that is what the caller receives.
		String file = null;

		CreateWizard createWizard = executeCreateWizard(shell, context);
		if (validCreateWizard(createWizard)) {
			file = requestFile(shell);
			// The command runs only for a non-null, non-empty path, but an empty path is still
			// returned as is.
			if (validFile(file)) {
				Map<String, String> entries = createWizard.getEntries();
				// Entries are read only after the wizard closed with OK, so they come from
				// finished pages.
				executeCreateCommand(file, entries);
			}
		}

		return file;
	}

	// Private Methods

	private static CreateWizard executeCreateWizard(Shell shell,
			IEclipseContext context) {
		CreateWizard createWizard = generateWizardElements(context);

		WizardDialog wizardDialog = new WizardDialog(shell, createWizard);
		// Null marks a cancelled wizard; validCreateWizard tests exactly this.
		if (wizardDialog.open() == Window.OK) {
			return createWizard;
		}

		return null;
	}

	private static CreateWizard generateWizardElements(IEclipseContext context) {
		// The pages live in a child context, so they can be found by type for the wizard without
		// being set in the caller's context.
		IEclipseContext wizardContext = context.createChild();

		wizardContext.set(ExpertsWizardPage.class, ContextInjectionFactory.make(
				ExpertsWizardPage.class, wizardContext));
		wizardContext.set(AlternativesWizardPage.class,
				ContextInjectionFactory.make(AlternativesWizardPage.class,
						wizardContext));
		wizardContext.set(PreferencesWizardPage.class, ContextInjectionFactory
				.make(PreferencesWizardPage.class, wizardContext));

		// Made after the three pages are set, so they are already in wizardContext when the wizard
		// is injected.
		CreateWizard createWizard = ContextInjectionFactory.make(
				CreateWizard.class, wizardContext);

		return createWizard;
	}

	private static boolean validCreateWizard(CreateWizard createWizard) {
		if (createWizard != null) {
			return true;
		}

		return false;
	}

	private String requestFile(Shell shell) {
		FileDialog fileDialog = configRequestFileDialog(shell);

		String file = fileDialog.open();
		return file;
	}

	private FileDialog configRequestFileDialog(Shell shell) {
		// SWT.SAVE makes this a save dialog; the filter name and extension come from the
		// translated messages.
		FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);
		fileDialog.setFilterNames(new String[] { messages.app_files });
		fileDialog
				.setFilterExtensions(new String[] { messages.app_valid_files });
		return fileDialog;
	}

	private static boolean validFile(String file) {
		if (file != null && !file.isEmpty()) {
			return true;
		}

		return false;
	}

	private void executeCreateCommand(String file, Map<String, String> entries) {

		ParameterizedCommand command = createCreateCommand(file, entries);
		// Whatever the create command's handler returns is not used here.
		handlerService.executeHandler(command);
	}

	private ParameterizedCommand createCreateCommand(String file,
			Map<String, String> entries) {
		// The path and the entries map travel as parameter values, and commandService builds the
		// command from CREATE_COMMAND_ID and these values.
		Map<String, Object> parameters = new HashMap<>();
		parameters.put(FILE_PARAMETER, file);
		parameters.put(ENTRIES_PARAMETER, entries);

		return commandService.createCommand(CREATE_COMMAND_ID, parameters);
	}

}
