/*
 * Builds the editor for one group decision model. The left column holds element panels for
 * experts, criteria, alternatives, optional domains and optional module bindings; the right column
 * holds a preferences panel and ranking above a BIRT chart. Child widgets are built by hand and
 * then injected from this part's context, so any value they read is put into the context before
 * each one is built. Changes to the module bindings preference are re-injected into
 * setModuleBindings and reach the bindings composite through the modifiable MODULE_BINDING_NAMES
 * context value. Each GDMP event sets the dirty flag from the model's hasChanges unless grouped
 * updates are on, and focus publishes the model as the service selection.
 */
package brilato.gdmp.gui.part;

import brilato.ase.gui.composite.ModuleBindingsComposite;
import brilato.birt.service.IBIRTService;
import brilato.decisionmatrix.DecisionMatrix;
import brilato.gdmp.GDMP;
import brilato.gdmp.gui.command.AddAlternative;
import brilato.gdmp.gui.command.AddCriterion;
import brilato.gdmp.gui.command.AddDomain;
import brilato.gdmp.gui.command.AddExpert;
import brilato.gdmp.gui.command.ChangeComposite;
import brilato.gdmp.gui.composite.AlternativesRankingComposite;
import brilato.gdmp.gui.composite.AlternativesTableViewer;
import brilato.gdmp.gui.composite.CriteriaTableViewer;
import brilato.gdmp.gui.composite.DomainsTableViewer;
import brilato.gdmp.gui.composite.ElementPanelComposite;
import brilato.gdmp.gui.composite.ExpertsTableViewer;
import brilato.gdmp.gui.composite.PreferencesPanelComposite;
import brilato.gdmp.gui.icons.Icons;
import brilato.gdmp.gui.l10n.Messages;
import brilato.gdmp.gui.preferences.PreferenceConstants;
import brilato.gdmp.service.IGDMPService;
import brilato.structure.service.IStructureService;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.BundleDefaultsScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.di.extensions.Preference;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.Persist;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.ui.MDirtyable;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class GDMPPart {
	public static final String ID = "brilato.gdmp.partdescriptor";
	
	private static final String PLUGIN_ID = "brilato.gdmp.gui";
	private static final String BIRT_MODULE = "BIRTChart";
	private static final int MODULE_BINDINGS_NAME_WIDTH = 150;
	private static final int MODULE_BINDINGS_MIN_HEIGHT = 150;
	/**
	 * Wider right margin on Linux: 34 pixels instead of 23.
	 */
	private static final int MODULE_BINDINGS_RIGHT_MARGIN = Platform.OS_LINUX.equals(Platform.getOS()) ? 34 : 23;
	private static final int MODULE_BINDINGS_TOP_MARGIN = 5;
	
	private Composite parent;
	private Composite leftColumn; private Composite rightColumn;
	private Composite preferencesComposite;
	private Composite birtComposite;
	
	private ElementPanelComposite expertsPanel;
	private ElementPanelComposite alternativesPanel;
	private ElementPanelComposite criteriaPanel;
	private ElementPanelComposite domainPanel;
	private ModuleBindingsComposite moduleBindingsComposite;
	
	private GDMP gdmp;
	private String[] moduleBindings;
	/**
	 * While true, GDMP events leave the dirty flag untouched.
	 */
	private boolean gdmpGroupUpdates;
	
	@Inject private IStructureService structureService;
	@Inject private ECommandService commandService;
	@Inject private EHandlerService handlerService;
	@Inject @Translation private Icons icons;
	@Inject @Translation private Messages messages;
	@Inject private IEclipseContext context;
	@Inject private MDirtyable dirty;
	@Inject private IGDMPService gdmpService;
	@Inject private IBIRTService birtService;
	
	@Inject @Preference(nodePath=PLUGIN_ID) 
	private IEclipsePreferences gdmpPreferences;
	
	/**
	 * Called by injection when the part is built, after field injection but before createControls,
	 * and again whenever the preference changes. On the first call parent and the bindings
	 * composite are therefore still null.
	 */
	@Inject @Optional
	public void setModuleBindings(@Preference(nodePath=PLUGIN_ID, value=PreferenceConstants.MODULE_BINDINGS_KEY) String moduleBindings){
		// Until the bindings composite exists, the bundle defaults for the selected structure are used
		if(moduleBindingsComposite == null){
			IEclipsePreferences defaultNode = BundleDefaultsScope.INSTANCE.getNode(PLUGIN_ID);
			moduleBindings = defaultNode.get(getModuleBindingsKey(), null);
		}
		// A null value yields an empty array; otherwise the string is split on the separator
		// constant, which String.split treats as a regular expression.
		this.moduleBindings = moduleBindings != null ? moduleBindings.split(PreferenceConstants.MODULE_BINDING_SEPARATOR) : new String[]{};
		// The context value is only updated once the part has a live parent;
		// createModuleBindingsComposite writes the first value.
		if(context != null && availablePart()){
			context.modify("MODULE_BINDING_NAMES", this.moduleBindings);
		}
		if(moduleBindings != null){
			// Only non-null values are written back, so defaults found on the first call end up in
			// the plug-in's preference node.
			gdmpPreferences.put(PreferenceConstants.MODULE_BINDINGS_KEY, moduleBindings);
		}
	}
	
	/**
	 * Reads the second key of the first preferences entry of the service's current selection,
	 * which need not be this part's model. With no selection the key is the empty string.
	 */
	private final String getModuleBindingsKey(){
		return gdmpService.getSelection() != null ? 
				gdmpService.getSelection().getPreferences().get(0).getPreferencesKeys()[1] : "";
	}
	
	/**
	 * Same lookup as getModuleBindingsKey, used for the chart's structure binding.
	 */
	private final String getChartModuleBindingsKey(){
		return gdmpService.getSelection() != null ? 
				gdmpService.getSelection().getPreferences().get(0).getPreferencesKeys()[1] : "";
	}
	
	/**
	 * The model arrives from the part's context; it is kept for panel decisions, dirty tracking,
	 * saving and focus.
	 */
	@PostConstruct
	public void createControls(Composite parent, GDMP gdmp) {
		this.parent = parent;
		this.gdmp = gdmp;
		// Two columns with no spacing; the left column keeps its preferred width and the right one
		// grabs the rest.
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(0, 0).applyTo(parent);
		gdmpGroupUpdates = false;
		
		createLeftColumn();
		createRightColumn();
		
		// Sets the first dirty state from the model before any GDMP event arrives.
		checkEditorState();
	}
	
	private void createLeftColumn() {
		leftColumn = new Composite(parent, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(false, true).applyTo(leftColumn);
		// Panels are stacked top to bottom in creation order and share the column height equally.
		leftColumn.setLayout(new FillLayout(SWT.VERTICAL));
		
		createElementPanels();
	}
	
	private void createElementPanels() {
		createExpertsPanel(); 
		createCriteriaPanel();
		createAlternativesPanel();
		// The domain panel is only added when the structure service returns domains for the
		// model's structure.
		if(structureService.getDomains(gdmp.getStructure()) != null){
			createDomainPanel(); 
		}
		// The bindings composite and the chart follow the same test: both appear only when the
		// first preferences entry is not a DecisionMatrix (see createBIRTPanel).
		if(!(gdmp.getPreferences().get(0) instanceof DecisionMatrix)){
			createModuleBindingsComposite(); 
		}
	}
	
	private void createExpertsPanel(){
		expertsPanel = addWidget(new ElementPanelComposite(leftColumn, SWT.NONE, ExpertsTableViewer.class));
		expertsPanel.addCommand(icons.add, messages.add_expert, AddExpert.ID);
		expertsPanel.addCommand(icons.remove, messages.remove_expert, "brilato.gdmp.command.remove_expert");
		// This button carries the collective label and runs the deselect-expert command; the
		// criteria panel repeats the pattern.
		expertsPanel.addCommand(icons.collective, messages.select_collective, "brilato.gdmp.command.deselect_expert");
	}
	
	private void createCriteriaPanel(){
		criteriaPanel = addWidget(new ElementPanelComposite(leftColumn, SWT.NONE, CriteriaTableViewer.class));
		criteriaPanel.addCommand(icons.add, messages.add_criterion, AddCriterion.ID);
		criteriaPanel.addCommand(icons.remove, messages.remove_criterion, "brilato.gdmp.command.remove_criterion");
		criteriaPanel.addCommand(icons.collective, messages.select_collective, "brilato.gdmp.command.deselect_criterion");
	}
	
	private void createAlternativesPanel(){
		alternativesPanel = addWidget(new ElementPanelComposite(leftColumn, SWT.NONE, AlternativesTableViewer.class));
		alternativesPanel.addCommand(icons.add, messages.add_alternative, AddAlternative.ID);
		alternativesPanel.addCommand(icons.remove, messages.remove_alternative, "brilato.gdmp.command.remove_alternative");
	}
	
	private void createDomainPanel(){
		domainPanel = addWidget(new ElementPanelComposite(leftColumn, SWT.NONE, DomainsTableViewer.class));
		domainPanel.addCommand(icons.add, messages.add_domain, AddDomain.ID);
		domainPanel.addCommand(icons.remove, messages.remove_domain, "brilato.gdmp.command.remove_domain");
	}
	
	private <T> T addWidget(T widget) {
		// Widgets are built before injection, so their injected members are filled only here,
		// after their constructor has run. The same instance is returned so calls can chain.
		ContextInjectionFactory.inject(widget, context);
		return widget;
	}
	
	private void createModuleBindingsComposite(){
		Composite composite = addWidget(new Composite(leftColumn, SWT.NONE));
		GridLayoutFactory.fillDefaults().extendedMargins(0, MODULE_BINDINGS_RIGHT_MARGIN, MODULE_BINDINGS_TOP_MARGIN, 0).applyTo(composite);
		// modify only accepts a name declared modifiable, so the declaration must come before this
		// modify and the later ones from setModuleBindings.
		context.declareModifiable("MODULE_BINDING_NAMES");
		context.modify("MODULE_BINDING_NAMES", moduleBindings);
		// These values are set before the bindings composite is built and injected, so it can read
		// them from the context.
		context.set("MODULE_BINDINGS_COMPOSITE_ID", "mbGDMP");
		context.set("NAME_WIDTH", MODULE_BINDINGS_NAME_WIDTH);

		// Once this field is set, setModuleBindings uses the injected preference value instead of
		// the bundle defaults.
		moduleBindingsComposite = addWidget(new ModuleBindingsComposite(composite, SWT.BORDER));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).minSize(SWT.DEFAULT, MODULE_BINDINGS_MIN_HEIGHT).applyTo(moduleBindingsComposite);
	}
	
	private void createRightColumn() {
		rightColumn = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).span(1, 1).applyTo(rightColumn);
		// A form layout lets the chart be attached below the preferences area.
		rightColumn.setLayout(new FormLayout());
		
		createPreferencesPanels();
		createBIRTPanel();
	}
	
	private void createPreferencesPanels() {
		preferencesComposite = new Composite(rightColumn, SWT.NONE);
		FormData formData = new FormData();
		formData.top = new FormAttachment(0);
		formData.left = new FormAttachment(0);
	    formData.right = new FormAttachment(100);
	    // The preferences area takes the top 67 percent of the column; the chart fills from its
	    // bottom edge down.
	    formData.bottom = new FormAttachment(67);
		preferencesComposite.setLayoutData(formData);
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(preferencesComposite);
		
		createPreferencesPanelComposite();
		createPreferencesRankingComposite();
	}
	
	private void createPreferencesPanelComposite(){
		// Must be set before the panel is built so that its injection finds the plug-in ID.
		context.set(PreferencesPanelComposite.PREFERENCES_PANEL_COMPOSITE_PLUGIN_ID, PLUGIN_ID);
		PreferencesPanelComposite preferencesPanelComposite = addWidget(new PreferencesPanelComposite(preferencesComposite, SWT.NONE));
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.BOTTOM).grab(true, true).applyTo(preferencesPanelComposite);
		preferencesPanelComposite.addCommand(icons.generate, messages.generate_fpr, "brilato.gdmp.command.generate_random_fpr", null);
		preferencesPanelComposite.addCommand(icons.complete, messages.complete_fpr, "brilato.gdmp.command.complete_fpr", null);
		preferencesPanelComposite.addCommand(icons.table, messages.set_domains, ChangeComposite.ID, null);
	}
	
	private void createPreferencesRankingComposite(){
		AlternativesRankingComposite alternativesRankingComposite = addWidget(new AlternativesRankingComposite(preferencesComposite, SWT.NONE));
		// A negative horizontal indent pulls the ranking left: 35 pixels on Linux, 25 elsewhere.
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.TOP).grab(true, true).
		indent(Platform.OS_LINUX.equals(Platform.getOS()) ? -35 : -25, 0).applyTo(alternativesRankingComposite);
	}
	
	private void createBIRTPanel() {
		// The chart reads its functions from the plug-in preference node under the chart functions
		// key; its structure binding comes from bundle defaults.
		birtComposite = birtService.createBIRTCompositeBuilder()
								.setModule(BIRT_MODULE)
								.setNode(PLUGIN_ID)
								.setKey(PreferenceConstants.GDMP_CHART_FUNCTIONS_KEY)
								.setModuleBindingStructure(getStructureModuleBinding())
								.setParent(rightColumn)
								.setStyle(SWT.BORDER)
								.build();
		FormData formData = new FormData();
		formData.top = new FormAttachment(preferencesComposite);
		formData.left = new FormAttachment(0);
	    formData.right = new FormAttachment(100);
	    formData.bottom = new FormAttachment(100);
		birtComposite.setLayoutData(formData);
		
		// For DecisionMatrix preferences the chart stays in the layout but is hidden.
		if(gdmp.getPreferences().get(0) instanceof DecisionMatrix){
			birtComposite.setVisible(false);
		}
	}
	
	private String getStructureModuleBinding(){
		IEclipsePreferences defaultNode = BundleDefaultsScope.INSTANCE.getNode(PLUGIN_ID);
		// Returns null when the bundle defaults have no entry for the key.
		return defaultNode.get(getChartModuleBindingsKey(), null);
	}
	
	/**
	 * The event must hold a "GDMP" entry. A GROUP_UPDATES event sets the grouping flag from
	 * "grouped", where anything other than "true" (ignoring case) means false.
	 */
	@Inject @Optional
	private void subscribeTopicGDMPAll(@UIEventTopic("GDMP/*") Map<String, String> event) {
		if(event.get("GDMP").equals("GDMP/GROUP_UPDATES")){
			gdmpGroupUpdates = Boolean.parseBoolean(event.get("grouped"));
		}
		
		// Runs for every GDMP topic, so the dirty flag is recomputed after each model event,
		// including right after grouping is switched off.
		checkEditorState();
	}
	
	private void checkEditorState() {
		if (!gdmpGroupUpdates) {
			// A missing model counts as clean.
			dirty.setDirty(gdmp == null ? false : gdmp.hasChanges());
		}
	}
	
	@Focus
	private void onFocus(){
		if(availablePart()){
			// Focus goes to the alternatives panel only when the experts panel does not take it.
			if(!expertsPanel.setFocus()){
				alternativesPanel.setFocus();
			}
		}
		// GDMPSelectionEditorManager.layout later reads this service selection to choose the
		// visible part.
		gdmpService.setSelection(gdmp);
	}
	
	private boolean availablePart(){
		if(this.parent == null || this.parent.isDisposed()){
			return false;
		}
		return true;
	}
	
	
	/**
	 * Saving is handed to the save command's handler with the model as the "gdmp" parameter; the
	 * dirty flag is cleared once the handler returns.
	 */
	@Persist
	public void save(){
		executeSaveCommand(gdmp);
		dirty.setDirty(false);
	}
	
	private void executeSaveCommand(GDMP gdmp) {
		ParameterizedCommand command = createSaveCommand(gdmp);
		handlerService.executeHandler(command);
	}
	
	private ParameterizedCommand createSaveCommand(GDMP gdmp) {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("gdmp", gdmp);
		return commandService.createCommand("brilato.gdmp.command.save_gdmp", parameters);
	}
	
	@PreDestroy
	private void preDestroy(){
		// Only the chart composite is disposed here.
		if(birtComposite != null){
			birtComposite.dispose();
		}
	}
	
	public GDMP getGDMP() {
		return gdmp;
	}
}
