/*
 * Each test builds its own instance and disposes of it afterwards. The constructor order matters:
 * the framework is started, then the realm, suppliers and preference defaults are set up, then the
 * services and a one-window application model are put into the context. Only then are the addons
 * and commands created from that context. Event methods of injected objects are tracked by the
 * topic supplier, and post re-runs the matching ones at once with the event data. Tests drive
 * modal dialogs by registering whenOpen before the command that opens them.
 */
package brilato.gdmp.gui;

import brilato.gdmp.gui.addon.GDMPAddon;
import brilato.gdmp.gui.l10n.Translations;
import brilato.gdmp.service.RecordingEventBroker;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.Category;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.internal.preferences.PreferencesService;
import org.eclipse.core.runtime.preferences.BundleDefaultsScope;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.commands.CommandServiceAddon;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.IInjector;
import org.eclipse.e4.core.di.extensions.EventTopic;
import org.eclipse.e4.core.di.extensions.Preference;
import org.eclipse.e4.core.di.internal.extensions.PreferencesObjectSupplier;
import org.eclipse.e4.core.di.suppliers.ExtendedObjectSupplier;
import org.eclipse.e4.core.di.suppliers.IObjectDescriptor;
import org.eclipse.e4.core.di.suppliers.IRequestor;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.internal.workbench.Parameter;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.MApplicationFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.services.ContextServiceAddon;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.launch.Framework;
import org.osgi.service.prefs.BackingStoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Test helper: the application context the workbench gives the plug-in, without OSGi: the services
 * GDMPAddon registers, the commands and handlers of Application.e4xmi, the suppliers of
 * {@code @Translation}, {@code @Preference} and the event topics, and an event broker that records
 * each event and delivers it at once.
 */
public class TestWorkbench extends RecordingEventBroker {

	/**
	 * The plug-in's preference node, also read by the tests.
	 */
	public static final String PLUGIN_ID = "brilato.gdmp.gui";

	public final Display display = Display.getDefault();
	public final Shell shell = new Shell(display);
	/**
	 * The root context from which every addon, handler and composite in the tests is injected.
	 */
	public final IEclipseContext context = EclipseContextFactory.create();

	/**
	 * Maps each requestor that tracks an event topic to its topic pattern. Keys are compared by
	 * reference.
	 */
	private final Map<IRequestor, String> subscriptions = new IdentityHashMap<>();
	/**
	 * Holds the event data only while its requestor is being re-run, so the supplier can return it
	 * as the injected argument.
	 */
	private final Map<IRequestor, Object> delivering = new IdentityHashMap<>();

	/** Platform.getOS() and the like read the properties of a running framework: one is started, once. */
	private static void startFramework() {
		// The bundle context stays null until a framework has been started here, so later
		// instances reuse the first framework.
		if (InternalPlatform.getDefault().getBundleContext() == null) {
			try {
				Path area = Files.createTempDirectory("framework");
				// The configuration and instance areas are placed under a fresh temporary
				// directory.
				Framework framework = new EquinoxFactory().newFramework(Map.of("osgi.configuration.area",
						area.resolve("configuration").toString(), "osgi.instance.area", area.resolve("workspace").toString()));
				framework.start();
				// Lets lookups of the preferences service inside the framework find the same
				// default service that the @Preference supplier uses.
				framework.getBundleContext().registerService(IPreferencesService.class, PreferencesService.getDefault(), null);
				// Starting the platform with this bundle context is what makes the check above
				// non-null next time.
				InternalPlatform.getDefault().start(framework.getBundleContext());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The workbench binds data in the realm of its display. */
	private static final class DisplayRealms extends Realm {
		/**
		 * No instance is created. The class exists only to reach Realm's protected static
		 * setDefault.
		 */
		@Override
		public boolean isCurrent() {
			return false;
		}

		static void useDefault(Display display) {
			// Data binding created without an explicit realm then uses the display's realm.
			setDefault(DisplayRealm.getRealm(display));
		}
	}

	public TestWorkbench() {
		startFramework();
		DisplayRealms.useDefault(display);
		Translations.register();
		PreferencesObjectSupplier preferences = new PreferencesObjectSupplier();
		preferences.setPreferencesService(PreferencesService.getDefault());
		Translations.registerSupplier(Preference.class, preferences);
		// One supplier serves both topic annotations. A tracking request records the requestor's
		// topic, and a non-tracking one drops it. Outside a delivery it answers
		// IInjector.NOT_A_VALUE, so the argument counts as unresolved and the method runs only
		// when post supplies data.
		ExtendedObjectSupplier events = new ExtendedObjectSupplier() {
			@Override
			public Object get(IObjectDescriptor descriptor, IRequestor requestor, boolean track, boolean group) {
				if (track) {
					subscriptions.put(requestor, topic(descriptor));
				} else {
					subscriptions.remove(requestor);
				}
				return delivering.containsKey(requestor) ? delivering.get(requestor) : IInjector.NOT_A_VALUE;
			}
		};
		Translations.registerSupplier(UIEventTopic.class, events);
		Translations.registerSupplier(EventTopic.class, events);

		// Defaults go into both the bundle-defaults and default scopes. The instance node is
		// cleared so that values stored by an earlier test do not carry over.
		try (InputStream in = TestWorkbench.class.getResourceAsStream("/preferences.ini")) {
			Properties defaults = new Properties();
			defaults.load(in);
			defaults.forEach((key, value) -> {
				BundleDefaultsScope.INSTANCE.getNode(PLUGIN_ID).put((String) key, (String) value);
				DefaultScope.INSTANCE.getNode(PLUGIN_ID).put((String) key, (String) value);
			});
			InstanceScope.INSTANCE.getNode(PLUGIN_ID).clear();
		} catch (IOException | BackingStoreException e) {
			throw new IllegalStateException(e);
		}
		context.set(Display.class, display);
		context.set(IEventBroker.class, this);
		// Every logger request gets the same logger, which drops all messages.
		context.set(ILoggerProvider.class, type -> LOGGER);
		context.set(IStylingEngine.class, STYLING);
		// Runs work on the one display. A busy indicator is skipped and the runnable runs
		// directly.
		context.set(UISynchronize.class, new UISynchronize() {
			@Override
			public void syncExec(Runnable runnable) {
				display.syncExec(runnable);
			}

			@Override
			public void asyncExec(Runnable runnable) {
				display.asyncExec(runnable);
			}

			@Override
			protected boolean isUIThread(Thread thread) {
				return display.getThread() == thread;
			}

			@Override
			protected void showBusyWhile(Runnable runnable) {
				runnable.run();
			}

			@Override
			protected boolean dispatchEvents() {
				return display.readAndDispatch();
			}
		});
		// The shell is given both as the active shell and under its type.
		context.set(IServiceConstants.ACTIVE_SHELL, shell);
		context.set(Shell.class, shell);
		// A minimal model: one trimmed window wrapping the test shell, selected in the
		// application.
		MApplication application = MApplicationFactory.INSTANCE.createApplication();
		MWindow window = MBasicFactory.INSTANCE.createTrimmedWindow();
		window.setWidget(shell);
		application.getChildren().add(window);
		application.setSelectedElement(window);
		context.set(MApplication.class, application);
		// The command and context service addons must come first, because GDMPAddon and
		// defineCommands take ECommandService, CommandManager and EHandlerService from the
		// context.
		ContextInjectionFactory.make(CommandServiceAddon.class, context);
		ContextInjectionFactory.make(ContextServiceAddon.class, context);
		ContextInjectionFactory.make(GDMPAddon.class, context);
		defineCommands();
	}

	/**
	 * Takes the topic from UIEventTopic if present, otherwise from EventTopic. A descriptor with
	 * neither qualifier would raise a NullPointerException.
	 */
	private static String topic(IObjectDescriptor descriptor) {
		Annotation qualifier = descriptor.getQualifier(UIEventTopic.class);
		return qualifier != null ? ((UIEventTopic) qualifier).value() : descriptor.getQualifier(EventTopic.class).value();
	}

	/** The commands and handlers of the application model. */
	private void defineCommands() {
		try {
			// The model is read from the test class path.
			Document model = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(TestWorkbench.class.getResourceAsStream("/Application.e4xmi"));
			ECommandService commandService = context.get(ECommandService.class);
			CommandManager commandManager = context.get(CommandManager.class);
			// All commands go into one category.
			Category category = commandService.defineCategory("brilato.gdmp.category", "GDMP", null);
			NodeList commands = model.getElementsByTagName("commands");
			for (int i = 0; i < commands.getLength(); i++) {
				Element command = (Element) commands.item(i);
				NodeList parameters = command.getElementsByTagName("parameters");
				IParameter[] parameterArray = new IParameter[parameters.getLength()];
				for (int j = 0; j < parameters.getLength(); j++) {
					Element parameter = (Element) parameters.item(j);
					String type = parameter.getAttribute("typeId");
					// Each parameter gets its element id and name, no values and a type only when
					// typeId is set. It is marked optional.
					parameterArray[j] = new Parameter(parameter.getAttribute("elementId"), parameter.getAttribute("name"),
							null, type.isEmpty() ? null : commandManager.getParameterType(type), true);
				}
				commandService.defineCommand(command.getAttribute("elementId"), command.getAttribute("commandName"),
						null, category, parameterArray);
			}
			NodeList handlers = model.getElementsByTagName("handlers");
			for (int i = 0; i < handlers.getLength(); i++) {
				Element handler = (Element) handlers.item(i);
				String className = handler.getAttribute("contributionURI").replaceFirst(".*/", "");
				// A handler refers to its command by the command's xmi:id, not by its element id.
				String commandId = findCommandId(commands, handler.getAttribute("command"));
				context.get(EHandlerService.class).activateHandler(commandId,
						ContextInjectionFactory.make(Class.forName(className), context));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Searches linearly and throws for an xmi:id that no command has.
	 */
	private static String findCommandId(NodeList commands, String xmiId) {
		for (int i = 0; i < commands.getLength(); i++) {
			Element command = (Element) commands.item(i);
			if (command.getAttribute("xmi:id").equals(xmiId)) {
				return command.getAttribute("elementId");
			}
		}
		throw new IllegalArgumentException(xmiId);
	}

	/** Executes a command as a tool item does, its handler found in the active context. */
	public Object execute(String commandId, Map<String, Object> parameters) {
		// The parameters may be null, as canExecute and the tests pass them.
		ParameterizedCommand command = context.get(ECommandService.class).createCommand(commandId, parameters);
		return context.get(EHandlerService.class).executeHandler(command);
	}

	public boolean canExecute(String commandId) {
		return context.get(EHandlerService.class).canExecute(context.get(ECommandService.class).createCommand(commandId, null));
	}

	/** Runs the action on the next shell to open (a dialog), once it is open. */
	public void whenOpen(Consumer<Shell> action) {
		// Shells already open are excluded. Polling on the display timer every 20 ms only happens
		// while the display's event loop runs, for example inside the dialog opened afterwards.
		// The single-element array lets the lambda reschedule itself. If several new visible
		// shells appear, the last is taken.
		List<Shell> before = Arrays.asList(display.getShells());
		Runnable[] check = new Runnable[1];
		check[0] = () -> {
			List<Shell> opened = new ArrayList<>(Arrays.asList(display.getShells()));
			opened.removeAll(before);
			opened.removeIf(s -> !s.isVisible());
			if (opened.isEmpty()) {
				display.timerExec(20, check[0]);
			} else {
				action.accept(opened.get(opened.size() - 1));
			}
		};
		display.timerExec(20, check[0]);
	}

	@Override
	public boolean post(String topic, Object data) {
		// The superclass records the event before the synchronous delivery.
		super.post(topic, data);
		// Iterates over a copy, because re-running a requestor calls the supplier, which can add
		// or remove subscriptions.
		for (Map.Entry<IRequestor, String> subscription : new ArrayList<>(subscriptions.entrySet())) {
			String pattern = subscription.getValue();
			IRequestor requestor = subscription.getKey();
			boolean matches = pattern.endsWith("/*") ? topic.startsWith(pattern.substring(0, pattern.length() - 1))
					: pattern.equals(topic);
			// Requestors that are no longer valid are skipped but stay in the map.
			if (matches && requestor.isValid()) {
				delivering.put(requestor, data);
				try {
					// Resolving again makes the supplier return the data just stored. The finally
					// block removes it even when the method throws.
					requestor.resolveArguments(false);
					requestor.execute();
				} finally {
					delivering.remove(requestor);
				}
			}
		}
		// Always reports the event as posted.
		return true;
	}

	/**
	 * Only the shell is disposed. The display and the started framework are kept for later tests.
	 */
	public void dispose() {
		shell.dispose();
	}

	/**
	 * Styling requests are ignored, and no widget has a style.
	 */
	private static final IStylingEngine STYLING = new IStylingEngine() {
		@Override
		public void setClassname(Object widget, String classname) {
		}

		@Override
		public void setId(Object widget, String id) {
		}

		@Override
		public void setClassnameAndId(Object widget, String classname, String id) {
		}

		@Override
		public void style(Object widget) {
		}

		@Override
		public org.w3c.dom.css.CSSStyleDeclaration getStyle(Object widget) {
			return null;
		}
	};

	/**
	 * Every level reports itself disabled and every message is dropped.
	 */
	private static final Logger LOGGER = new Logger() {
		@Override
		public boolean isErrorEnabled() {
			return false;
		}

		@Override
		public void error(Throwable t, String message) {
		}

		@Override
		public boolean isWarnEnabled() {
			return false;
		}

		@Override
		public void warn(Throwable t, String message) {
		}

		@Override
		public boolean isInfoEnabled() {
			return false;
		}

		@Override
		public void info(Throwable t, String message) {
		}

		@Override
		public boolean isTraceEnabled() {
			return false;
		}

		@Override
		public void trace(Throwable t, String message) {
		}

		@Override
		public boolean isDebugEnabled() {
			return false;
		}

		@Override
		public void debug(Throwable t) {
		}

		@Override
		public void debug(Throwable t, String message) {
		}
	};
}
