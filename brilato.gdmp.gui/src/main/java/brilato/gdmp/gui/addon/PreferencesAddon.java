/*
 * Keeps the module-bindings preference limited to names that the ASE service currently reports.
 * Injection supplies the services, runs one validation pass and registers a listener on the
 * preference node, so every later change to the node is validated again. Workspace events also
 * trigger validation, and a workspace change reporting status "PRE" suspends it until a later
 * event clears the flag. Each pass keeps only the stored names the service knows, sorts them and
 * writes the result back only if it differs. An absent or empty value is replaced by the bundle
 * default.
 */
package brilato.gdmp.gui.addon;

import brilato.ase.service.IASEService;
import brilato.gdmp.gui.l10n.Messages;
import brilato.gdmp.gui.preferences.PreferenceConstants;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.core.runtime.preferences.BundleDefaultsScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.di.extensions.EventTopic;
import org.eclipse.e4.core.di.extensions.Preference;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.Translation;
import org.osgi.service.prefs.BackingStoreException;

public class PreferencesAddon {

	private IASEService aseService;
	private IEclipsePreferences preferences;

	private Logger logger;
	private Messages messages;

	/**
	 * While true, setPreferenceValidModuleBindings does nothing; only the WORKSPACE/CHANGED
	 * subscriber changes it.
	 */
	private boolean loadingWorkspace = false;

	@Inject
	public PreferencesAddon() {
		super();
	}

	@Inject
	@Optional
	private void set(@Translation Messages messages, ILoggerProvider loggerProvider, IASEService aseService,
			@Preference(nodePath = PreferenceConstants.NODEPATH) IEclipsePreferences preferences) {
		this.logger = loggerProvider.getClassLogger(this.getClass());
		this.messages = messages;
		this.aseService = aseService;
		this.preferences = preferences;
		// This must run after the four fields are assigned, because validation reads preferences
		// and aseService.
		setModuleBindings();
	}

	// GESTION DE LOS MODULE BINDINGS DE GDMP_GUI:

	private void setModuleBindings() {
		setPreferenceValidModuleBindings();
		addPreferenceChangeListener();
	}

	private void setPreferenceValidModuleBindings() {
		if (!loadingWorkspace) {
			String key = PreferenceConstants.MODULE_BINDINGS_KEY;
			String value = getPreferencesValue(key);
			if (value != null && !value.isEmpty()) {
				// For example, if the stored value holds X, B and A and the service knows A, B and
				// C, the new value is A then B, joined by the separator; X is dropped.
				List<String> moduleBindings = Arrays.asList(value != null ? value.split(PreferenceConstants.MODULE_BINDING_SEPARATOR) : new String[] {});
				String newValue = aseService.getModuleBindings().values().stream()//
						.map(mb -> mb.getName())//
						.filter(moduleBindings::contains)//
						.sorted((mb1, mb2) -> mb1.compareTo(mb2))//
						.collect(Collectors.joining(PreferenceConstants.MODULE_BINDING_SEPARATOR));
				// Writing only when the value changed matters, because the put fires the change
				// listener, which runs this method again; that second pass finds an equal value
				// and writes nothing.
				if (!newValue.equals(value)) {
					putPreference(key, newValue);
				}
			} else {
				putPreference(key, getPreferencesDefaultValue(key));
			}
		}
	}

	private String getPreferencesValue(String key) {
		return preferences.get(key, null);
	}

	private String getPreferencesDefaultValue(String key) {
		return BundleDefaultsScope.INSTANCE.getNode(PreferenceConstants.NODEPATH).get(key, null);
	}

	/**
	 * Flush persists the node; on failure the error is logged and the value stays set in memory.
	 */
	private void putPreference(String key, String value) {
		preferences.put(key, value);
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			logger.error(MessageFormat.format(//
					messages.preferences_x_flush_fail, PreferenceConstants.NODEPATH));
		}
	}

	private void addPreferenceChangeListener() {
		// Any change on the node, including the writes made by validation itself, starts another
		// validation pass.
		preferences.addPreferenceChangeListener(event -> setPreferenceValidModuleBindings());
	}

	@Inject
	@Optional
	private void subscribeTopicWorkspaceModuleBindingDeleted(
			@EventTopic("WORKSPACE/MODULE_BINDING/DELETED") Map<String, String> event) {
		setPreferenceValidModuleBindings();
	}

	@Inject
	@Optional
	private void subscribeTopicWorkspaceChanged(
			@EventTopic("WORKSPACE/CHANGED") Map<String, String> event) {
		// Any status other than "PRE" clears the flag, and validation runs at once.
		loadingWorkspace = "PRE".equals(event.get("STATUS"));
		setPreferenceValidModuleBindings();
	}

}
