/*
 * Builds a vertical or horizontal strip of push buttons, each running a parameterized command. The
 * constructor splits one style value between the composite and its tool bar, and @PostConstruct
 * creates the tool bar after injection. addCommand creates a command, stores it on a new tool item
 * and refreshes enablement. Enablement is refreshed after each added button and on every
 * enablement-update event. A job posts that refresh to the UI thread, which sets each item enabled
 * by whether its command's handler can execute.
 */
package brilato.gdmp.gui.composite;

import brilato.gdmp.gui.command.ChangeComposite;
import brilato.gdmp.gui.l10n.Messages;

import java.util.Arrays;
import java.util.Map;
import java.util.function.BinaryOperator;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.wb.swt.ResourceManager;

public class CommandsPanelComposite extends Composite {

	/**
	 * CSS class name given to the composite through the styling engine so a stylesheet can target
	 * this panel.
	 */
	private static final String COMMANDS_PANEL_CLASS_COMPOSITE = "CommandsPanelClassComposite";

	private ToolBar toolBar;
	/**
	 * Tool bar style taken from the constructor argument; it is held until createContents builds
	 * the tool bar.
	 */
	private int toolBarStyle;

	@Inject
	private UISynchronize sync;

	@Inject
	private EHandlerService handlerService;

	@Inject
	private ECommandService commandService;

	@Inject
	@Translation
	private Messages messages;

	@Inject
	private IStylingEngine engine;

	@Inject
	@Optional
	@Named(PreferencesComposite.PREFERENCES_CLASS_COMPOSITE)
	private PreferencesComposite preferencesComposite;

	/**
	 * Direction bits go only to the tool bar and the border only to the composite; for example
	 * SWT.VERTICAL | SWT.BORDER gives a bordered composite holding a vertical tool bar without its
	 * own border.
	 */
	@Inject
	public CommandsPanelComposite(@Optional Composite parent, @Optional @Named("style") int style) {
		super(parent, removeDirectionStyleBits(style));
		this.toolBarStyle = removeCompositeStyleBits(style);
	}

	private static int removeDirectionStyleBits(int style) {
		return removeStyleBits(style, new Integer[] { SWT.VERTICAL, SWT.HORIZONTAL });
	}

	/**
	 * Clears each listed bit that is set in the style; bits that are not set leave the value
	 * unchanged.
	 */
	private static int removeStyleBits(int style, Integer[] bits) {
		BinaryOperator<Integer> remove = (g, s) -> (g & s) != 0 ? g & ~s : g;
		for (int s : bits)
			style = remove.apply(style, s);
		return style;
	}

	private static int removeCompositeStyleBits(int style) {
		return removeStyleBits(style, new Integer[] { SWT.BORDER });
	}

	/**
	 * Runs after field injection, so the styling engine is available; the tool bar exists only
	 * from here on, so addCommand must not be called earlier.
	 */
	@PostConstruct
	private void createContents() {
		// fill the whole window with widgets
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(this);

		// style composite
		styleComposite();

		addToolBar();
	}

	private void styleComposite() {
		engine.setClassname(this, COMMANDS_PANEL_CLASS_COMPOSITE);
	}

	private void addToolBar() {
		toolBar = new ToolBar(this, toolBarStyle);
	}

	public ToolItem addCommand(String pluginId, String imagePath, String toolTipText, String commandId,
			Map<String, Object> parameters) {
		ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setImage(ResourceManager.getPluginImage(pluginId, imagePath));
		toolItem.setToolTipText(toolTipText);
		// The command is built once and kept as item data; both the selection listener and refresh
		// read it back from there.
		toolItem.setData(commandService.createCommand(commandId, parameters));
		toolItem.addListener(SWT.Selection, event -> {
			// The change-composite command first has the preferences composite updated, then its
			// handler runs.
			if (commandId.equals(ChangeComposite.ID)) {
				preferencesComposite.updateComposite();
			}
			ParameterizedCommand command = (ParameterizedCommand) event.widget.getData();
			handlerService.executeHandler(command);
		});

		// Sets the new button's enablement at once instead of waiting for the next
		// enablement-update event.
		refresh();

		return toolItem;
	}

	/**
	 * Any enablement-update request recomputes every item; the key sent with the event is not
	 * used.
	 */
	@Inject
	@Optional
	private void subscribeToEnablement(@UIEventTopic(UIEvents.REQUEST_ENABLEMENT_UPDATE_TOPIC) String key) {
		refresh();
	}

	private void refresh() {
		// The job only posts work to the UI thread, where widgets may be touched; the dispose
		// checks cover a panel or item closed between scheduling and running.
		Job job = new Job(messages.refresh_command_panel) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				sync.asyncExec(() -> {
					if (toolBar.isDisposed() == false) {
						Arrays.asList(toolBar.getItems()).forEach(item -> {
							if (item.isDisposed() == false)
								item.setEnabled(handlerService.canExecute((ParameterizedCommand) item.getData()));
						});
					}
				});
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

}
