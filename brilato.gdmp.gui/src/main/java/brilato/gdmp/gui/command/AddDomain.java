/*
 * Handler that adds a domain to the selected GDMP. execute opens a CreateDomainDialog built from
 * the injected context. On OK, it passes the domain in its file-string form to the
 * "brilato.gdmp.command.add_domain" command through the handler service and returns that handler's
 * boolean. canExecute requires a selected GDMP with fewer than 100 domains and a non-null domain
 * list from the structure service for its structure. The enablement result is logged only when it
 * changes.
 */
package brilato.gdmp.gui.command;

import brilato.domain.Domain;
import brilato.gdmp.GDMP;
import brilato.gdmp.gui.dialog.CreateDomainDialog;
import brilato.gdmp.gui.l10n.Messages;
import brilato.gdmp.service.IGDMPService;
import brilato.structure.service.IStructureService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

public class AddDomain {

	public static final String ID = "brilato.gdmp.gui.command.add_domain";

	private Logger logger;

	@Inject
	private IStructureService structureService;

	@Inject
	private EHandlerService handlerService;

	@Inject
	private ECommandService commandService;

	@Inject
	@Translation
	protected Messages messages;

	@Inject
	private IEclipseContext context;

	@Inject
	public void instantiateLogger(ILoggerProvider loggerProvider) {
		this.logger = loggerProvider.getClassLogger(this.getClass());
	}

	@Execute
	public boolean execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, GDMP gdmp) {
		logger.info(messages.command_executed, ID);
		Domain element = requestDomain(shell, gdmp);
		// A cancelled dialog yields false, and no command is run.
		return element != null ? executeAddDomainCommand(element) : false;
	}

	private Domain requestDomain(Shell shell, GDMP gdmp) {
		// A new dialog is built by context injection on each call, so its dependencies come from
		// the handler's context.
		CreateDomainDialog domainDialog = ContextInjectionFactory.make(CreateDomainDialog.class, context);
		return domainDialog.open() == Dialog.OK ? domainDialog.getDomain() : null;
	}

	private boolean executeAddDomainCommand(Domain element) {
		ParameterizedCommand command = createAddDomainCommand(element);
		// If no handler can run the command, the result is false; otherwise the cast expects the
		// handler to return a Boolean.
		return handlerService.canExecute(command) ? (boolean) handlerService.executeHandler(command) : false;
	}

	private ParameterizedCommand createAddDomainCommand(Domain element) {
		Map<String, Object> parameters = new HashMap<>();
		// The domain travels as the "element" parameter in the string form that toStringFile
		// produces.
		parameters.put("element", element.toStringFile());
		return commandService.createCommand("brilato.gdmp.command.add_domain", parameters);
	}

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
		List<?> elements = gdmp.get("domains");
		// The limit is inclusive: a GDMP with 99 domains can take one more, but one with 100
		// cannot.
		if (elements.size() >= 100) {
			return false;
		}
		if (structureService.getDomains(gdmp.getStructure()) == null) {
			return false;
		}
		return true;
	}

	private void tryToLogCanExecute(boolean can) {
		// XOR logs only when the result differs from the previous one; for example, the checks
		// true, true, false log the first and third results.
		boolean log = lastCheckCanExecute != null ? lastCheckCanExecute ^ can : true;
		lastCheckCanExecute = can;
		if (log) {
			logger.info(messages.command_can_executed_result, ID, can);
		}
	}

}
