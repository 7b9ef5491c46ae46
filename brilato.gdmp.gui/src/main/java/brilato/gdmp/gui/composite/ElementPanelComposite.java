/*
 * Lays out a two-column panel: an element table on the left, grabbing the free space, and a
 * vertical command strip on the right. The table is created by reflection from the class passed
 * in. Both children are built with new and then injected from the panel's context, which also runs
 * their @PostConstruct. Commands added through addCommand go to the strip.
 */
package brilato.gdmp.gui.composite;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ElementPanelComposite extends Composite {

	public static final String PLUGIN_ID = "brilato.gdmp.gui";

	private CommandsPanelComposite commandsPanelComposite;

	/**
	 * Must declare a (Composite, int) constructor; createElementTableViewer calls it with this
	 * panel and SWT.BORDER.
	 */
	private Class<? extends Composite> viewerClass;

	@Inject
	private IEclipseContext context;

	public ElementPanelComposite(Composite parent, int style, Class<? extends Composite> viewerClass) {
		super(parent, style);
		this.viewerClass = viewerClass;
	}

	@PostConstruct
	private void createContents() {
		GridLayoutFactory.fillDefaults().spacing(0, 0).numColumns(2).equalWidth(false).applyTo(this);

		// The viewer is created first so it takes the left grid cell; the commands panel follows
		// on the right.
		createElementTableViewer();

		createCommandsPanelComposite();
	}

	private void createElementTableViewer() {
		try {
			Constructor<? extends Composite> constructor = viewerClass.getDeclaredConstructor(Composite.class,
					int.class);
			GridDataFactory.fillDefaults().grab(true, true)
					.applyTo(addWidget(constructor.newInstance(this, SWT.BORDER)));
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e) {
			// On any reflection failure the stack trace is printed and no viewer is added.
			e.printStackTrace();
		}

	}

	private <T> T addWidget(T widget) {
		// Fills the widget's @Inject fields and methods from this panel's context and runs its
		// @PostConstruct, so it must be called right after construction.
		ContextInjectionFactory.inject(widget, this.context);
		return widget;
	}

	private void createCommandsPanelComposite() {
		// SWT.VERTICAL goes to the tool bar; the commands panel strips it from its own composite
		// style.
		this.commandsPanelComposite = addWidget(new CommandsPanelComposite(this, SWT.VERTICAL));
		GridDataFactory.swtDefaults().grab(false, true).applyTo(this.commandsPanelComposite);
	}

	public void addCommand(String imagePath, String toolTipText, String commandId) {
		// Uses this panel's plugin id to load the image and passes null as the command parameters.
		this.commandsPanelComposite.addCommand(PLUGIN_ID, imagePath, toolTipText, commandId, null);
	}

}
