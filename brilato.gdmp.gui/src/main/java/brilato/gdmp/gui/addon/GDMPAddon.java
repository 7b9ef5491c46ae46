/*
 * Runs once the application context exists: it registers the structure, domain, ASE, BIRT and GDMP
 * services there, then teaches the command framework to pass a GDMP as its file path and to open
 * what the new and open commands return. Two workbench events drive the rest: startup completion
 * creates the editor manager and lays out the editors, and each perspective-stack selection
 * updates active.perspective. GDMP/SELECTION events relayout the editors once the manager exists.
 */
package brilato.gdmp.gui.addon;

import brilato.ase.service.ASEService;
import brilato.ase.service.IASEService;
import brilato.birt.service.BIRTService;
import brilato.birt.service.IBIRTService;
import brilato.domain.gui.service.DomainGUIService;
import brilato.domain.gui.service.IDomainGUIService;
import brilato.domain.service.DomainService;
import brilato.domain.service.IDomainService;
import brilato.gdmp.GDMP;
import brilato.gdmp.gui.command.CreateGDMPWizard;
import brilato.gdmp.gui.command.OpenGDMP;
import brilato.gdmp.gui.l10n.Messages;
import brilato.gdmp.gui.manager.GDMPSelectionEditorManager;
import brilato.gdmp.service.GDMPService;
import brilato.gdmp.service.IGDMPService;
import brilato.structure.gui.service.IUIStructureService;
import brilato.structure.gui.service.UIStructureService;
import brilato.structure.service.IStructureService;
import brilato.structure.service.StructureService;

import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.commands.AbstractParameterValueConverter;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspectiveStack;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.event.Event;

/**
 * Joins the plug-in to the workbench: puts its services in the application context, defines the type
 * of the GDMP command parameters, hands the GDMP that New and Open return to IGDMPService, keeps
 * active.perspective to the selected perspective and lays out the GDMP editors on each selection.
 */
public class GDMPAddon {

	/**
	 * Command parameter type whose values are converted between a GDMP and its file path.
	 */
	private static final String GDMP_PARAMETER_TYPE = "brilato.gdmp.commandparametertype.gdmp";
	/**
	 * Context variable holding the element ID of the selected perspective, or null.
	 */
	private static final String ACTIVE_PERSPECTIVE = "active.perspective";

	@Inject
	private IEclipseContext context;

	@Inject
	@Translation
	private Messages messages;

	@Inject
	private MApplication application;

	private IGDMPService gdmpService;

	private GDMPSelectionEditorManager editorManager;

	@PostConstruct
	public void init(CommandManager commandManager) {
		context.set(IStructureService.class, new StructureService());
		context.set(IUIStructureService.class, new UIStructureService());
		context.set(IDomainService.class, new DomainService());
		context.set(IDomainGUIService.class, new DomainGUIService());
		context.set(IASEService.class, new ASEService());
		context.set(IBIRTService.class, new BIRTService());
		// GDMPService injects IStructureService and the context, so it is made only after the
		// services above are set.
		gdmpService = ContextInjectionFactory.make(GDMPService.class, context);
		context.set(IGDMPService.class, gdmpService);

		// a GDMP parameter is passed as the file of an open GDMP
		commandManager.getParameterType(GDMP_PARAMETER_TYPE).define(GDMP.class.getName(),
				new AbstractParameterValueConverter() {
					@Override
					public Object convertToObject(String file) {
						// Looks the GDMP up among the open ones; a file that is not open yields
						// null.
						return gdmpService.getProblems().get(file);
					}

					@Override
					public String convertToString(Object gdmp) {
						return ((GDMP) gdmp).getFile();
					}
				});
		// Only a successful run is acted on; the other callbacks do nothing.
		commandManager.addExecutionListener(new IExecutionListener() {
			@Override
			public void postExecuteSuccess(String commandId, Object returnValue) {
				// A return value that is not a GDMP, null included, is ignored.
				if ((CreateGDMPWizard.ID.equals(commandId) || OpenGDMP.ID.equals(commandId))
						&& returnValue instanceof GDMP) {
					open((GDMP) returnValue);
				}
			}

			@Override
			public void preExecute(String commandId, ExecutionEvent event) {
			}

			@Override
			public void postExecuteFailure(String commandId, ExecutionException exception) {
			}

			@Override
			public void notHandled(String commandId, NotHandledException exception) {
			}
		});
	}

	/** Opens and selects a GDMP; a new one first gets its file, and is written there. */
	private void open(GDMP gdmp) {
		// A GDMP with no file is new: the user must pick where it will be written before it is
		// opened, since open keys it by file.
		boolean created = gdmp.getFile() == null;
		if (created) {
			FileDialog dialog = new FileDialog((Shell) application.getSelectedElement().getWidget(), SWT.SAVE);
			dialog.setFilterNames(new String[] { messages.app_files });
			dialog.setFilterExtensions(new String[] { messages.app_valid_files });
			gdmp.setFile(dialog.open());
			// The dialog returns null when cancelled, and then nothing is opened.
			if (gdmp.getFile() == null) {
				return;
			}
		}
		// open may return an already open instance for the same file, so that one, not the
		// argument, is saved.
		GDMP opened = gdmpService.open(gdmp);
		if (created) {
			gdmpService.save(opened);
		}
	}

	@Inject
	@Optional
	private void startupComplete(@UIEventTopic(UIEvents.UILifeCycle.APP_STARTUP_COMPLETE) Event event,
			EModelService modelService) {
		// Seeds active.perspective once, since the selection handler below only sees later
		// changes.
		setActivePerspective(modelService.getActivePerspective(application.getSelectedElement()));
		// The editor manager exists only from here on; gdmpSelection relies on its null check
		// until then.
		editorManager = ContextInjectionFactory.make(GDMPSelectionEditorManager.class, context);
		editorManager.layout();
	}

	@Inject
	@Optional
	private void selectedElement(@UIEventTopic(UIEvents.ElementContainer.TOPIC_SELECTEDELEMENT) Event event) {
		// Only selections within a perspective stack are perspective switches; other containers'
		// selections are ignored.
		if (event.getProperty(UIEvents.EventTags.ELEMENT) instanceof MPerspectiveStack) {
			setActivePerspective((MPerspective) event.getProperty(UIEvents.EventTags.NEW_VALUE));
		}
	}

	private void setActivePerspective(MPerspective perspective) {
		context.set(ACTIVE_PERSPECTIVE, perspective != null ? perspective.getElementId() : null);
	}

	@Inject
	@Optional
	private void gdmpSelection(@UIEventTopic("GDMP/SELECTION") Map<String, String> event) {
		// Selection events posted before startup completes find no manager and are skipped.
		if (editorManager != null) {
			editorManager.layout();
		}
	}
}
