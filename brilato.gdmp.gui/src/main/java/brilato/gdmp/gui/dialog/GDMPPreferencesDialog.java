/*
 * Lets the user choose module bindings and BIRT chart functions, and saves them into the plugin's
 * preference node. Stored values arrive through the two injected preference setters into
 * currentValues. createDialogArea builds both lists from the ASE service, hooks the listeners and
 * then selects the stored entries. Each selection change writes a joined, sorted string into
 * changes, and analizeChanges drops entries equal to currentValues, so Apply is enabled only while
 * a real difference is pending. OK and Apply write every pending change and flush the node.
 * Restore clears the node and reselects from currentValues.
 */
package brilato.gdmp.gui.dialog;

import brilato.ase.service.IASEService;
import brilato.gdmp.gui.icons.Icons;
import brilato.gdmp.gui.l10n.Messages;
import brilato.gdmp.gui.preferences.PreferenceConstants;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.e4.core.di.extensions.Preference;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.ResourceManager;
import org.osgi.service.prefs.BackingStoreException;

public class GDMPPreferencesDialog extends TitleAreaDialog
{
	private static final String PLUGIN_ID = "brilato.gdmp.gui";
	
	/**
	 * CSS class name given to the shell through the styling engine in styleDialog.
	 */
	private static final String DIALOG_CLASS_SHELL = "DialogClassShell";
	
	private static final int BUTTON_OK = IDialogConstants.OK_ID;
	private static final int BUTTON_CANCEL = IDialogConstants.CANCEL_ID;
	/**
	 * Custom button ids that buttonPressed routes to restorePressed and applyPressed.
	 */
	private static final int BUTTON_RESTORE = 7;
	private static final int BUTTON_APPLY = 10;
	
	private static final String BIRT_MODULE = "BIRTChart";
	
	/**
	 * Minimum height, in pixels, of both list controls; the minimum width is zero.
	 */
	private static final int LIST_MIN_Y = 100;

	private Composite container;
	
	private ListViewer moduleBindingListViewer;
	private ListViewer chartsListViewer;
	
	/**
	 * Pending edits keyed by preference key. After analizeChanges runs, it holds only values that
	 * differ from currentValues, and whether it is empty drives the Apply button.
	 */
	private Map<String, Object> changes;
	/**
	 * Preference values as injected, keyed like changes. In this class only the two injected
	 * setters write it, so applying changes leaves it as it was.
	 */
	private Map<String, Object> currentValues;
	/**
	 * Function names per category. Only BIRT_MODULE is filled, and that list feeds the charts
	 * viewer.
	 */
	private Map<String, List<String>> functionsByName;
	
	@Inject private IASEService aseService;
	
	@Inject@Translation private Messages messages;
	@Inject@Translation private Icons icons;
	
	@Inject
	private IStylingEngine engine;
	
	@Inject
	@Preference(nodePath=PLUGIN_ID)
	private IEclipsePreferences gdmpPreferences;
	
	private Logger logger;
	
	@Inject
	public void instantiateLogger(ILoggerProvider loggerProvider)
	{
		this.logger = loggerProvider.getClassLogger(getClass());
	}
	
	/**
	 * Called by injection with the stored module-bindings string; setSelection later splits this
	 * string to preselect the list.
	 */
	@Inject
	private void setDefaultModuleBindings(
		@Preference(nodePath=PLUGIN_ID, value=PreferenceConstants.MODULE_BINDINGS_KEY) 
					String moduleBindings)
	{
		getCurrentValues().put(PreferenceConstants.MODULE_BINDINGS_KEY, moduleBindings);
	}
	
	@Inject
	private void setDefaultCharts(
		@Preference(nodePath=PLUGIN_ID, value=PreferenceConstants.GDMP_CHART_FUNCTIONS_KEY) 
					String charts)
	{
		getCurrentValues().put(PreferenceConstants.GDMP_CHART_FUNCTIONS_KEY, charts);
	}
	
	/**
	 * Creates the map on first access; getChanges follows the same lazy pattern.
	 */
	private Map<String, Object> getCurrentValues()
	{
		if (null == this.currentValues)
		{
			this.currentValues = new HashMap<>();
		}
		return this.currentValues;
	}
	
	private Map<String, Object> getChanges()
	{
		if (null == this.changes)
		{
			this.changes = new HashMap<>();
		}
		return this.changes;
	}

	@Inject
	public GDMPPreferencesDialog(
			@Named(IServiceConstants.ACTIVE_SHELL) Shell shell)
	{
		super(shell);
	}

	/**
	 * Order matters here. functionsByName must exist before createChartsGroup reads it. Listeners
	 * are hooked before setSelection, so the initial selection passes through them and
	 * analizeChanges. JFace creates the button bar only after this method returns, so those early
	 * listener calls find no Apply button yet.
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		this.container = (Composite) super.createDialogArea(parent);
		
		GridLayoutFactory.swtDefaults().applyTo(this.container);
		
		styleDialog();
		generateFunctionsByName();
		createModuleBindingsGroup();
		createChartsGroup();
		hookListeners();
		setSelection();
		
		return this.container;
	}

	private void styleDialog()
	{
		this.engine.setClassname(getShell(), DIALOG_CLASS_SHELL);
		
		getShell().setText(this.messages.configure_gdmp);
		
		setTitleImage(ResourceManager.getPluginImage(PLUGIN_ID, 
													 this.icons.modify_preferences));

		setTitle(this.messages.configure_gdmp);
		
		setMessage(this.messages.configure_gdmp_description, 
				   IMessageProvider.NONE);
		
	}
	
	private void generateFunctionsByName()
	{
		this.functionsByName = new HashMap<>();
		this.functionsByName.put(BIRT_MODULE,
								 generateCategoryFunctionList(BIRT_MODULE));
	}
	
	/**
	 * Keeps the functions whose category equals moduleBinding and returns their names sorted
	 * ascending, or an empty list if none match.
	 */
	private List<String> generateCategoryFunctionList(String moduleBinding)
	{
		return this.aseService.getFunctions()
							  .values()
							  .stream()
							  .filter(f -> f.getCategory().equals(moduleBinding))
							  .map(f -> f.getName())
							  .sorted((f1, f2) -> f1.compareTo(f2))
							  .collect(Collectors.toList());
	}

	private void createModuleBindingsGroup()
	{
		Group moduleBindingsGroup = new Group(this.container, SWT.NONE);
		moduleBindingsGroup.setText(this.messages.module_bindings);
		GridDataFactory.swtDefaults()
					   .align(SWT.FILL, SWT.CENTER)
					   .grab(true, false)
					   .applyTo(moduleBindingsGroup);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(moduleBindingsGroup);
		
		this.moduleBindingListViewer = new ListViewer(
			moduleBindingsGroup);
		GridDataFactory.swtDefaults()
					   .align(SWT.FILL, SWT.FILL)
					   .minSize(0, LIST_MIN_Y)
					   .grab(true, true)
					   .applyTo(this.moduleBindingListViewer.getList());
		this.moduleBindingListViewer.setContentProvider(
			ArrayContentProvider.getInstance());
		this.moduleBindingListViewer.setInput(getModuleBindingNames());		
	}
	
	/**
	 * Sorted names of all module bindings the ASE service knows, used as the list input.
	 */
	private String[] getModuleBindingNames()
	{
		return this.aseService.getModuleBindings()
							  .values()
							  .stream()
							  .map(f -> f.getName())
							  .sorted((f1, f2) -> f1.compareTo(f2))
							  .toArray(i -> new String[i]);
	}

	private void createChartsGroup()
	{
		Group chartsGroup = new Group(this.container, SWT.NONE);
		chartsGroup.setText(this.messages.charts);
		GridDataFactory.swtDefaults()
					   .align(SWT.FILL, SWT.CENTER)
					   .grab(true, false)
					   .applyTo(chartsGroup);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(chartsGroup);
		
		this.chartsListViewer = new ListViewer(
			chartsGroup);
		GridDataFactory.swtDefaults()
					   .align(SWT.FILL, SWT.FILL)
					   .minSize(0, LIST_MIN_Y)
					   .grab(true, true)
					   .applyTo(this.chartsListViewer.getList());
		this.chartsListViewer.setContentProvider(
			ArrayContentProvider.getInstance());
		this.chartsListViewer.setInput(this.functionsByName.get(BIRT_MODULE));
	}
	
	private void hookListeners()
	{
		hookModuleBindingsSelectionListener();
		hookChartsSelectionListener();
	}

	private void hookModuleBindingsSelectionListener()
	{
		// Every selection change, including the programmatic one from setSelection, records the
		// whole current selection as one string, drops it if unchanged and refreshes Apply.
		this.moduleBindingListViewer.addSelectionChangedListener(
			event -> 
			{
				getChanges().put(PreferenceConstants.MODULE_BINDINGS_KEY,
								 extractModuleBindingSelection());
				analizeChanges();
				configureButtons();
			});
	}
	
	/**
	 * Sorting makes the result independent of click order. Selecting B then A gives A, separator,
	 * B, which can then equal a stored string kept in the same order. An empty selection yields an
	 * empty string.
	 */
	private String extractModuleBindingSelection()
	{
		return Arrays.asList(((StructuredSelection) this.moduleBindingListViewer.getSelection()).toArray())
					 .stream()
					 .map(v -> (String) v)
					 .sorted((mb1, mb2) -> mb1.compareTo(mb2))
					 .collect(Collectors.joining(PreferenceConstants.MODULE_BINDING_SEPARATOR));
	}
	
	// Drops pending changes that match the current preference values
	private void analizeChanges()
	{
		// Keys are first collected into a list, because removing them from the map while streaming
		// its entries would throw ConcurrentModificationException. Keys absent from currentValues
		// are never dropped.
		getChanges().entrySet()
		  	 		.stream()
		  	 		.filter(entry -> getCurrentValues().containsKey(entry.getKey()))
		  	 		.filter(entry -> 
		  				isEquals(entry.getValue(), 
		  						 getCurrentValues().get(entry.getKey())))
		  	 		.map(entry -> entry.getKey())
		  	 		.collect(Collectors.toList())
		  	 		.forEach(getChanges()::remove);
	}
	
	/**
	 * Null-safe equality: two nulls are equal, a single null is not, and otherwise equals decides.
	 */
	private boolean isEquals(Object current, Object change)
	{
		if (null == current && null == change)
		{
			return true;
		}
		
		if (null != current && null != change)
		{
			return current.equals(change);
		}
		
		return false;
	}

	/**
	 * getButton returns null until createButtonsForButtonBar has run, which is the case when
	 * listeners fire during createDialogArea.
	 */
	private void configureButtons()
	{
		Button applyButton = getButton(BUTTON_APPLY);
		if (null != applyButton)
		{
			applyButton.setEnabled(thereAreChanges());
		}
	}
	
	private boolean thereAreChanges()
	{
		return !getChanges().isEmpty();
	}

	private void hookChartsSelectionListener()
	{
		this.chartsListViewer.addSelectionChangedListener(
				event -> 
				{
					getChanges().put(PreferenceConstants.GDMP_CHART_FUNCTIONS_KEY,
									 extractChartsSelection());
					analizeChanges();
					configureButtons();
				});
	}
	
	/**
	 * Same as the module-binding extraction, but joined with CHARTS_SEPARATOR.
	 */
	private String extractChartsSelection()
	{
		return Arrays.asList(((StructuredSelection) this.chartsListViewer.getSelection()).toArray())
				 .stream()
				 .map(v -> (String) v)
				 .sorted((mb1, mb2) -> mb1.compareTo(mb2))
				 .collect(Collectors.joining(PreferenceConstants.CHARTS_SEPARATOR));
	}
	
	/**
	 * Splits each stored string by its separator and selects the matching list entries. Because
	 * the listeners are already hooked, this also recomputes changes.
	 */
	private void setSelection()
	{
		this.moduleBindingListViewer.setSelection(
			new StructuredSelection(
				((String)getCurrentValues().get(PreferenceConstants.MODULE_BINDINGS_KEY)).split(PreferenceConstants.MODULE_BINDING_SEPARATOR)));
		this.chartsListViewer.setSelection(
			new StructuredSelection(
				((String)getCurrentValues().get(PreferenceConstants.GDMP_CHART_FUNCTIONS_KEY)).split(PreferenceConstants.CHARTS_SEPARATOR)));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, 
					 BUTTON_OK, 
					 this.messages.button_ok,
					 true);
		createButton(parent, 
					 BUTTON_CANCEL, 
					 this.messages.button_cancel,
					 false);
		createButton(parent, 
					 BUTTON_RESTORE, 
					 this.messages.button_restore,
					 false);
		createButton(parent, 
					 BUTTON_APPLY, 
					 this.messages.button_apply,
					 false);
		// Sets Apply's first state now that the button exists; it starts enabled only if the
		// initial selection left a pending change.
		configureButtons();
		
	}
	
	/**
	 * Every button id is routed here, the two custom ones included, because Dialog's default
	 * handling only knows OK and Cancel.
	 */
	@Override
	protected void buttonPressed(int buttonId)
	{
		if (BUTTON_OK == buttonId)
		{
			okPressed();
		}
		else if (BUTTON_CANCEL == buttonId)
		{
			cancelPressed();
		}
		else if (BUTTON_RESTORE == buttonId)
		{
			restorePressed();
		}
		else if (BUTTON_APPLY == buttonId)
		{
			applyPressed();
		}
	}
	
	/**
	 * Writes the pending changes before closing, and sets the return code itself instead of
	 * relying on the JFace default.
	 */
	@Override
	protected void okPressed()
	{
		applyChanges();
		setReturnCode(BUTTON_OK);
		close();
	}
	
	/**
	 * Each pending change is written and flushed on its own; then the map is emptied and Apply is
	 * disabled.
	 */
	private void applyChanges()
	{
		getChanges().forEach(this::performChange);
		getChanges().clear();
		configureButtons();
	}
	
	/**
	 * Only the two known keys are written; any other key is ignored.
	 */
	private void performChange(String key, Object change)
	{
		if (PreferenceConstants.MODULE_BINDINGS_KEY.equals(key) ||
			PreferenceConstants.GDMP_CHART_FUNCTIONS_KEY.equals(key))
		{
			changeStringPreference(key, (String) change);
		}
	}
	
	/**
	 * put runs before flush, so a failed flush leaves the value set in the in-memory node and only
	 * logs an error.
	 */
	private void changeStringPreference(String key, String value)
	{
		this.gdmpPreferences.put(key, value);
		try
		{
			this.gdmpPreferences.flush();
		}
		catch (BackingStoreException e)
		{
			this.logger.error(
				MessageFormat.format(
					this.messages.preferences_x_flush_fail, PLUGIN_ID));
		}
	}
	
	@Override
	protected void cancelPressed()
	{
		setReturnCode(BUTTON_CANCEL);
		close();
	}
	
	private void restorePressed()
	{
		restoreDefaults();
	}
	
	/**
	 * clear removes every key the node holds, not only the two shown here. setSelection then
	 * reselects from currentValues, which this dialog does not update, and the listeners recompute
	 * changes against it.
	 */
	private void restoreDefaults()
	{
		try
		{
			this.gdmpPreferences.clear();
			this.gdmpPreferences.flush();
		}
		catch (BackingStoreException e)
		{
			this.logger.error(
					MessageFormat.format(
						this.messages.preferences_x_clear_fail, PLUGIN_ID));
		}

		setSelection();
	}

	private void applyPressed()
	{
		applyChanges();
	}

}
