package brilato.gdmp.gui.composite;

import brilato.gdmp.gui.icons.Icons;

import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * The Class PreferencesPanelComposite is a composite that displays the preferences
 * on the left and a command panel at its right.
 * 
 * 
 */
public class PreferencesPanelComposite extends Composite {

	/** The constant plug-in id. */
	public static final String PREFERENCES_PANEL_COMPOSITE_PLUGIN_ID = "PREFERENCES_PANEL_COMPOSITE_PLUGIN_ID";

	/** Style of composite. */
	private static final String STYLE = "style";

	/** Indentation from top. */
	private static final int VERTICAL_INDENT = 28;

	/** Composite to show preferences by alternatives and criteria. */
	private Composite preferencesComposite;
	/** The commands panel composite. */
	private CommandsPanelComposite commandsPanelComposite;

	/** The plug-in id. */
	@Inject
	@Named(PREFERENCES_PANEL_COMPOSITE_PLUGIN_ID)
	private String pluginId;

	/** The context. */
	@Inject
	private IEclipseContext context;

	/** The icons. */
	@Inject
	@Translation
	private Icons icons;

	/**
	 * Instantiates a new preference panel composite.
	 * 
	 * @param parent
	 *            the parent
	 * @param style
	 *            the style
	 */
	public PreferencesPanelComposite(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Creates the contents of the composite.
	 */
	@PostConstruct
	private void createContents() {
		GridLayoutFactory.fillDefaults().spacing(0, 0).numColumns(2).equalWidth(false).applyTo(this);
		// Creation order fixes the grid columns: preferences go in the left column and commands in
		// the right. It also ensures preferencesComposite is set before the commands panel reads
		// it.
		createPreferencesComposite();
		createCommandsPanelComposite();
	}

	/**
	 * Creates the preferences composite.
	 */
	private void createPreferencesComposite() {
		preferencesComposite = addWidget(new PreferencesComposite(this, SWT.NONE));
		GridDataFactory.swtDefaults().align(GridData.CENTER, SWT.TOP).grab(true, false).applyTo(preferencesComposite);
		// This publishes the preferences composite in the shared context so other injected objects
		// can look it up by this key.
		context.set(PreferencesComposite.PREFERENCES_CLASS_COMPOSITE, preferencesComposite);
	}

	/**
	 * Injects a widget.
	 *
	 * @param <T>
	 *            the generic type of widget
	 * @param widget
	 *            the widget
	 * @return the widget
	 */
	private <T> T addWidget(T widget) {
		// The widget is injected after its constructor runs, so its constructor cannot use
		// injected fields.
		ContextInjectionFactory.inject(widget, context);
		return widget;
	}

	/**
	 * Creates the commands panel composite.
	 */
	private void createCommandsPanelComposite() {
		IEclipseContext tempContext = EclipseContextFactory.create();
		tempContext.set(Composite.class, this);
		tempContext.set(STYLE, SWT.V_SCROLL);
		tempContext.set(PreferencesComposite.PREFERENCES_CLASS_COMPOSITE, preferencesComposite);
		// The temporary context is used only for this constructor injection and overrides the main
		// context, so the panel receives this composite as its parent, the scroll style and the
		// preferences composite without those values being stored in the shared context.
		commandsPanelComposite = ContextInjectionFactory.make(CommandsPanelComposite.class, context, tempContext);
		GridDataFactory.swtDefaults().indent(0, VERTICAL_INDENT).align(SWT.BEGINNING, GridData.CENTER)
				.grab(false, false).applyTo(commandsPanelComposite);
	}

	/**
	 * Adds the command.
	 * 
	 * @param imagePath
	 *            the image path
	 * @param toolTipText
	 *            the tool tip text
	 * @param commandId
	 *            the command id
	 * @param parameters
	 *            the parameters
	 */
	public void addCommand(String imagePath, String toolTipText, String commandId, Map<String, Object> parameters) {
		// commandsPanelComposite is null until createContents has run, so calling this earlier
		// throws a NullPointerException.
		commandsPanelComposite.addCommand(pluginId, imagePath, toolTipText, commandId, parameters);
	}

}
