package brilato.gdmp.gui.composite;

import brilato.decisionmatrix.DecisionMatrix;
import brilato.gdmp.GDMP;
import brilato.gdmp.gui.l10n.Messages;
import brilato.gdmp.service.IGDMPService;
import brilato.structure.Structure;
import brilato.structure.gui.composite.MatrixComposite;
import brilato.structure.gui.composite.StructureComposite;
import brilato.structure.gui.service.IUIStructureService;

import java.text.MessageFormat;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * The Class PreferencesComposite defines the composite used to display alternatives preferences by experts and
 * criterion in a table.
 * 
 */
public class PreferencesComposite extends Composite {

	/** Class name of the composite preference. */
	public static final String PREFERENCES_CLASS_COMPOSITE = "PreferenceClassComposite";

	/** Vertical margin of composite. */
	public static final int VERTICAL_MARGIN = 10;
	/** Vertical spacing of composite. */
	public static final int VERTICAL_SPACING = 5;

	/** The title label. */
	private Label titlePreferencesLabel;
	/** The domains title label. */
	private Label titleDomainsLabel;

	/** The structure composite for relations. */
	private StructureComposite structureComposite;
	/** The assign domains composite for domains. */
	private AssignDomainsComposite assignDomainsComposite;
	/** The composite to show relations or domains. */
	private StructureComposite compositeToShow;

	/** The group of logistic preferences. */
	private GDMP gdmp;

	/** The domain whose preferences are represented in a table. */
	private Structure st;

	/** The GDMP service. */
	@Inject
	private IGDMPService gdmpService;

	/** The structure service. */
	@Inject
	private IUIStructureService structureService;

	/** The context. */
	@Inject
	private IEclipseContext context;

	/** The styling engine. */
	@Inject
	private IStylingEngine engine;

	/** The messages bundle. */
	@Inject
	@Translation
	private Messages messages;

	/** The flag to determine when the current composite must be updated. */
	private boolean active = true;
	/** The flag to determine whether composite is being updated for more than a group. */
	private boolean gdmpGroupUpdate = false;

	/** The flag to determine when the title must be updated. */
	private boolean needRefreshTitle = true;
	/** The flag to determine when the preferences must be updated. */
	private boolean needRefreshPreferences = true;
	/** The flag to determine when the alternative selection must be updated. */
	private boolean needRefreshAlternativeSelection = true;
	/** The flag to determine when the criteria selection must be updated. */
	private boolean needRefreshCriterionSelection;

	/** The stack layout. */
	private final StackLayout layout = new StackLayout();

	/**
	 * Instantiates a new preference composite.
	 * 
	 * @param parent
	 *            the parent
	 * @param style
	 *            the style
	 */
	public PreferencesComposite(Composite parent, int style) {
		super(parent, style);
		active = true;
		gdmpGroupUpdate = false;
		needRefreshTitle = true;
		needRefreshPreferences = true;
		needRefreshAlternativeSelection = true;
	}

	/**
	 * Creates the contents of the composite.
	 * 
	 * @param gdmp
	 *            the group of logistic preferences
	 */
	@PostConstruct
	private void createContents(@Optional GDMP gdmp) {
		this.gdmp = gdmp;
		setLayout(layout);
		styleComposite();
		createStructureComposite();
		createAssignDomainsComposite();
		// Both composites must exist before one is shown, and compositeToShow must be set before
		// setPreferences uses it.
		loadInitialComposite();
		setPreferences();
	}

	/**
	 * Style the composite.
	 */
	private void styleComposite() {
		engine.setClassname(this, PREFERENCES_CLASS_COMPOSITE);
	}

	/**
	 * Creates the structure composite.
	 */
	private void createStructureComposite() {
		// The first call creates and injects the composite; later calls rebuild its contents
		// inside the existing one.
		if (structureComposite == null) {
			structureComposite = structureService.createGDMPComposite(gdmp.getStructure(), this);
			ContextInjectionFactory.inject(structureComposite, context);
		} else {
			structureComposite.createComposite(this);
		}
		MatrixComposite matrixComposite = (MatrixComposite) structureComposite.getDomainComposite();
		matrixComposite.setData(layout);
		// The title label is created before the contents, so it is the first child of the matrix
		// composite.
		createPreferencesTitle(matrixComposite);
		structureComposite.createContents();
		// Listeners go on the newly built matrix composite, so each rebuild adds them again.
		addListeners(matrixComposite);
	}

	/**
	 * Creates the preferences title.
	 * 
	 * @param matrixComposite
	 *            the matrix composite
	 */
	private void createPreferencesTitle(MatrixComposite matrixComposite) {
		engine.setClassname(matrixComposite, PREFERENCES_CLASS_COMPOSITE);
		titlePreferencesLabel = addWidget(new Label(matrixComposite, SWT.NONE));
		GridDataFactory.swtDefaults().align(GridData.CENTER, GridData.CENTER).grab(false, false)
			.applyTo(titlePreferencesLabel);
		titlePreferencesLabel.setText(messages.collective);
	}

	/**
	 * Adds the listeners.
	 * 
	 * @param matrixComposite
	 *            the matrix composite
	 */
	private void addListeners(MatrixComposite matrixComposite) {
		addSelectionListener(matrixComposite);
		addModifyListener(e -> {
			if (currentGDMPSelected()) {
				gdmpService.notifyModifyExpertPreferences(gdmp, gdmpService.getSelectedExpert());
			}
		}, matrixComposite);
	}

	/**
	 * Creates the assign domains composite.
	 */
	private void createAssignDomainsComposite() {
		if (assignDomainsComposite == null) {
			// The temporary context supplies the GDMP for injection. The composite is made only
			// once and afterwards only rebuilt.
			IEclipseContext tempContext = EclipseContextFactory.create();
			tempContext.set(GDMP.class, gdmp);
			assignDomainsComposite = ContextInjectionFactory.make(AssignDomainsComposite.class, context, tempContext);
		}
		assignDomainsComposite.createComposite(this);
		MatrixComposite matrixComposite = (MatrixComposite) assignDomainsComposite.getDomainComposite();
		matrixComposite.setData(layout);
		createDomainsTitle(matrixComposite);
		assignDomainsComposite.createContents();
		addListeners(matrixComposite);
	}

	/**
	 * Creates the domains title.
	 * 
	 * @param matrixComposite
	 *            the matrix composite
	 */
	private void createDomainsTitle(MatrixComposite matrixComposite) {
		engine.setClassname(matrixComposite, PREFERENCES_CLASS_COMPOSITE);
		titleDomainsLabel = addWidget(new Label(matrixComposite, SWT.NONE));
		GridDataFactory.swtDefaults().align(GridData.CENTER, GridData.CENTER).grab(false, false)
			.applyTo(titleDomainsLabel);
		titleDomainsLabel.setText(messages.domains);
	}

	/**
	 * Load initial composite.
	 */
	private void loadInitialComposite() {
		layout.topControl = structureComposite.getDomainComposite();
		compositeToShow = structureComposite;
	}

	/**
	 * Gets the current composite.
	 * 
	 * @return the composite to show
	 */
	public StructureComposite getCompositeToShow() {
		return compositeToShow;
	}

	/**
	 * Update composite.
	 */
	public void updateComposite() {
		// Switches the shown composite and rebuilds the one being hidden from scratch after
		// disposing its old domain composite. The title and preferences are then refreshed for the
		// composite now shown.
		if (compositeToShow == structureComposite) {
			compositeToShow = assignDomainsComposite;
			structureComposite.getDomainComposite().dispose();
			createStructureComposite();
		} else {
			compositeToShow = structureComposite;
			assignDomainsComposite.getDomainComposite().dispose();
			createAssignDomainsComposite();
		}
		setTitle();
		setPreferences();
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
		ContextInjectionFactory.inject(widget, context);
		return widget;
	}

	/**
	 * Adds the selection listener.
	 * 
	 * @param matrixComposite
	 *            the matrix composite
	 */
	private void addSelectionListener(MatrixComposite matrixComposite) {
		Listener e = new Listener() {

			@Override
			public void handleEvent(Event event) {
				if (currentGDMPSelected()) {
					// Event text containing "x" selects an alternative, and otherwise text
					// containing "c" selects a criterion; "x" is tested first. event.detail is the
					// new index, and -1 clears the selection. The service is only told when the
					// index actually changes.
					if (event.text.contains("x")) {
						int oldIndex = gdmp.getAlternatives().indexOf(gdmpService.getSelectedAlternative());
						int newIndex = event.detail;
						if (oldIndex != newIndex) {
							gdmpService.setSelectedAlternative(
									(newIndex != -1 ? gdmp.getAlternatives().get(newIndex) : null));
						}
					} else if (event.text.contains("c")) {
						int oldIndex = gdmp.getCriteria().indexOf(gdmpService.getSelectedCriterion());
						int newIndex = event.detail;
						if (oldIndex != newIndex) {
							gdmpService.setSelectedCriterion((newIndex != -1 ? gdmp.getCriteria().get(newIndex) : null));
						}
					}
				}
			}
		};
		matrixComposite.addListener(SWT.Selection, e);
	}

	/**
	 * Adds the modify listener.
	 * 
	 * @param listener
	 *            the listener
	 * @param matrixComposite
	 *            the matrix composite
	 */
	private void addModifyListener(ModifyListener listener, MatrixComposite matrixComposite) {
		matrixComposite.addModifyListener(listener);
	}

	/**
	 * Set the preferences to the table.
	 */
	private void setPreferences() {
		// While this GDMP is neither selected nor active, the refresh is only recorded, and it
		// runs when a group update ends.
		if (!currentGDMPSelected() && !active) {
			needRefreshPreferences = true;
		} else {
			// A default structure sized alternatives × 1 is built from the first preference and is
			// the receiver of the groupPreferences calls below. This requires at least one
			// preference.
			st = gdmp.getPreferences().get(0).createDefaultStructure(
					gdmp.getAlternatives().size(), 1);
			// Expert and criterion count only while this GDMP is the selected one; otherwise both
			// are null and the collective opinion is shown.
			String expert = (currentGDMPSelected() ? gdmpService.getSelectedExpert() : null);
			String criterion = (currentGDMPSelected() ? gdmpService.getSelectedCriterion() : null);
			if (expert == null && criterion == null) {
				st = showCollectiveOpinion();
			} else if (expert != null && criterion == null) {
				st = showAggregatedExpertPreferenceByCriteria(gdmp.getExperts().indexOf(expert));
			} else if (expert == null && criterion != null) {
				st = showAggregatedPreferenceByExperts(gdmp.getCriteria().indexOf(criterion));
			} else if (gdmp.getCriteria().size() == 1) {
				// Preferences are stored expert by expert, one structure per criterion: index =
				// numCriteria × expertIndex + criterionIndex. With 3 criteria, expert 1 and
				// criterion 2 give 5. With one criterion this reduces to the expert index.
				st = gdmp.getPreferences().get(gdmp.getCriteria().size() * gdmp.getExperts().indexOf(expert));
			} else {
				st = gdmp.getPreferences().get(
						(gdmp.getCriteria().size() * gdmp.getExperts().indexOf(expert)) + gdmp.getCriteria().indexOf(criterion));
			}
			compositeToShow.setElements(st, gdmp.getAlternatives(), gdmp.getCriteria());
			// Only a single expert's preference for a single criterion is a stored structure.
			// Every other view is an aggregate and stays read-only.
			compositeToShow.setEditable(expert != null && criterion != null);
			setAlternativeSelection();
			setCriterionSelection();
			needRefreshPreferences = false;
		}
	}

	/**
	 * Show the collective opinion of all the experts in a single {@link #st} table.
	 * 
	 * @return collective opinion of the decision group
	 */
	private Structure showCollectiveOpinion() {
		return st.groupPreferences(gdmp.getExperts().size(),
				gdmp.getAlternatives().size(), gdmp.getCriteria().size(),
				gdmp.getPreferences().toArray(new Structure[]{}));
	}

	/**
	 * Shows the aggregated preference for the expert selected.
	 * 
	 * @param expertSelected
	 *            index of the expert selected
	 * @return aggregated preference for the expert
	 */
	private Structure showAggregatedExpertPreferenceByCriteria(final int expertSelected) {
		int numCriteria = gdmp.getCriteria().size();
		if (numCriteria > 1) {
			// With several criteria, decision matrices are stacked into one matrix with a row per
			// criterion, while other structures are aggregated across criteria. With a single
			// criterion the expert's only preference is shown as is.
			if (st instanceof DecisionMatrix) {
				return createMulticriteriaDecisionMatrix(expertSelected, numCriteria);
			} else {
				return aggregateExpertPreference(expertSelected, numCriteria);
			}
		} else {
			return gdmp.getPreferences().get(expertSelected);
		}
	}

	/**
	 * Creates a multicriteria decision matrix with the preferences for the expert, one row per criterion.
	 * 
	 * @param expertSelected
	 *            index of the expert selected
	 * @param numCriteria
	 *            number of criteria
	 * @return the structure
	 */
	private Structure createMulticriteriaDecisionMatrix(final int expertSelected, final int numCriteria) {
		// Rows are criteria and columns are alternatives, and each criterion's matrix contributes
		// its row 0. Two criteria and four alternatives give a 2 × 4 matrix.
		DecisionMatrix dm = new DecisionMatrix(numCriteria, gdmp.getAlternatives().size());
		for (int i = 0; i < numCriteria; i++) {
			DecisionMatrix dmByCriterion = ((DecisionMatrix) gdmp.getPreferences()
					.get((expertSelected * numCriteria) + i));
			for (int col = 0; col < gdmp.getAlternatives().size(); col++) {
				dm.setValue(i, col, dmByCriterion.getValue(0, col));
				dm.setDomain(i, col, dmByCriterion.getDomain(0, col));
			}
		}
		return dm;
	}

	/**
	 * Aggregate expert preference by criteria.
	 * 
	 * @param expertSelected
	 *            the expert selected
	 * @param numCriteria
	 *            the number of criteria
	 * @return the structure
	 */
	private Structure aggregateExpertPreference(final int expertSelected, final int numCriteria) {
		Structure[] preferences = new Structure[numCriteria];
		for (int i = 0; i < numCriteria; i++) {
			preferences[i] = gdmp.getPreferences().get((expertSelected * numCriteria) + i);
		}
		// The expert's criteria are aggregated as if each were a separate source, with a single
		// criterion dimension.
		return st.groupPreferences(numCriteria, gdmp.getAlternatives().size(), 1, preferences);
	}

	/**
	 * Shows the aggregated preference for the criterion selected.
	 * 
	 * @param criteriaSelected
	 *            index of the criterion selected
	 * @return aggregated preference for that criterion
	 */
	private Structure showAggregatedPreferenceByExperts(final int criteriaSelected) {
		int numExperts = gdmp.getExperts().size();
		int numCriteria = gdmp.getCriteria().size();
		Structure[] preferences = new Structure[numExperts];
		for (int i = 0; i < numExperts; i++) {
			// Picks each expert's structure for the criterion, stepping by numCriteria: with 3
			// criteria and criterion 1 the indexes are 1, 4 and 7.
			preferences[i] = gdmp.getPreferences().get((i * numCriteria) + criteriaSelected);
		}
		return st.groupPreferences(numExperts, gdmp.getAlternatives().size(), 1, preferences);
	}

	/**
	 * Checks if the current GDMP is selected.
	 * 
	 * @return true, if successful
	 */
	private boolean currentGDMPSelected() {
		if (gdmp != null && gdmp.equals(gdmpService.getSelection())) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the currently structure selected.
	 * 
	 * @return the structure selected
	 */
	public Structure currentStructureSelected() {
		return st;
	}

	/**
	 * Sets the alternative selection.
	 */
	private void setAlternativeSelection() {
		if (currentGDMPSelected() || active) {
			if (!gdmpGroupUpdate) {
				String alternative = (currentGDMPSelected() ? gdmpService.getSelectedAlternative() : null);
				// An alternative not in the list, including none selected, gives index -1.
				compositeToShow.setSelectionIndexAlternative(gdmp.getAlternatives().indexOf(alternative));
				needRefreshAlternativeSelection = false;
			} else {
				needRefreshAlternativeSelection = true;
			}
		}
	}

	/**
	 * Sets the criterion selection.
	 */
	private void setCriterionSelection() {
		if (currentGDMPSelected() || active) {
			if (!gdmpGroupUpdate) {
				String criterion = (currentGDMPSelected() ? gdmpService.getSelectedCriterion() : null);
				compositeToShow.setSelectionIndexCriterion(gdmp.getCriteria().indexOf(criterion));
				needRefreshCriterionSelection = false;
			} else {
				needRefreshCriterionSelection = true;
			}
		}
	}

	/**
	 * Listens updates to the selection.
	 * 
	 * @param event
	 *            the update event
	 */
	@Inject
	@Optional
	private void subscribeTopicGDMPSelectionUpdated(@UIEventTopic("GDMP/SELECTION") Map<String, String> event) {
		setTitle();
		setPreferences();
		// active is updated after the refresh, so a GDMP losing the selection still redraws once,
		// falling back to the collective opinion, and then stops following selection changes.
		active = currentGDMPSelected();
	}

	/**
	 * Listens updates to the preferences.
	 * 
	 * @param event
	 *            the update event
	 */
	@Inject
	@Optional
	private void subscribeTopicGDMPPreferencesUpdated(@UIEventTopic("GDMP/UPDATED/preferences") Map<String, String> event) {
		setPreferences();
	}

	/**
	 * Listens updates to the alternatives.
	 * 
	 * @param event
	 *            the update event
	 */
	@Inject
	@Optional
	private void subscribeTopicGDMPAlternativesUpdated(@UIEventTopic("GDMP/UPDATED/alternatives") Map<String, String> event) {
		setPreferences();
	}

	/**
	 * Listens updates to the expert selection.
	 * 
	 * @param event
	 *            the update event
	 */
	@Inject
	@Optional
	private void subscribeTopicGDMPExpertsSelectionUpdated(@UIEventTopic("GDMP/SELECTION/experts") Map<String, String> event) {
		setTitle();
		setPreferences();
	}

	/**
	 * Listens updates to the criterion selection.
	 * 
	 * @param event
	 *            the update event
	 */
	@Inject
	@Optional
	private void subscribeTopicGDMPCriteriaSelectionUpdated(@UIEventTopic("GDMP/SELECTION/criteria") Map<String, String> event) {
		setTitle();
		setPreferences();
	}

	/**
	 * Listens updates to the domains.
	 * 
	 * @param event
	 *            the update event
	 */
	@Inject
	@Optional
	private void subscribeTopicGDMPCriteriaUpdated(@UIEventTopic("GDMP/UPDATED/domains") Map<String, String> event) {
		setTitle();
		setPreferences();
	}

	/**
	 * Listens updates to the alternative selection.
	 *
	 * @param event
	 *            the update event
	 */
	@Inject
	@Optional
	private void subscribeTopicGDMPAlternativesSelectionUpdated(@UIEventTopic("GDMP/SELECTION/alternatives") Map<String, String> event) {
		setAlternativeSelection();
	}

	/**
	 * Listens updates to the unification domain.
	 * 
	 * @param event
	 *            the update event
	 */
	@Inject
	@Optional
	private void subscribeTopicUnificationDomainUpdated(@UIEventTopic("domains") Map<String, String> event) {
		setPreferences();
	}

	/**
	 * Listen updates to groups of GDMPs.
	 * 
	 * @param event
	 *            the event
	 */
	@Inject
	@Optional
	private void subscribeTopicGDMPGroupUpdates(@UIEventTopic("GDMP/GROUP_UPDATES") Map<String, String> event) {
		// true starts a batch of updates during which title and selection refreshes are deferred.
		// false, or a missing "grouped" key, ends the batch and runs every deferred refresh.
		gdmpGroupUpdate = Boolean.parseBoolean(event.get("grouped"));
		if (!gdmpGroupUpdate) {
			if (needRefreshTitle) {
				setTitle();
			}
			if (needRefreshPreferences) {
				setPreferences();
			}
			if (needRefreshAlternativeSelection) {
				setAlternativeSelection();
			}
			if (needRefreshCriterionSelection) {
				setCriterionSelection();
			}
		}
	}

	/**
	 * Sets the title to the table.
	 */
	private void setTitle() {
		if (currentGDMPSelected() || active) {
			if (!gdmpGroupUpdate) {
				String expert = (currentGDMPSelected() ? gdmpService.getSelectedExpert() : null);
				String criterion = (currentGDMPSelected() ? gdmpService.getSelectedCriterion() : null);
				// Only the structure composite's title follows the expert and criterion; the
				// domains title is fixed. Indexes are shown 1-based, so the first expert is e1.
				if (compositeToShow == structureComposite) {
					if (expert != null && criterion == null) {
						int indexOfExpert = gdmp.getExperts().indexOf(expert) + 1;
						titlePreferencesLabel.setText(
								MessageFormat.format(messages.expert_x, "e" + indexOfExpert) + " - "
										+ messages.collective);
					} else if (expert != null && criterion != null) {
						int indexOfExpert = gdmp.getExperts().indexOf(expert) + 1;
						int indexOfCriterion = gdmp.getCriteria().indexOf(criterion) + 1;
						titlePreferencesLabel.setText(MessageFormat.format(messages.expert_x, "e" + indexOfExpert) + " - "
								+ MessageFormat.format(messages.criterion_x, "c" + indexOfCriterion));
					} else if (criterion != null && expert == null) {
						int indexOfCriterion = gdmp.getCriteria().indexOf(criterion) + 1;
						titlePreferencesLabel.setText(MessageFormat.format(messages.criterion_x, "c" + indexOfCriterion) + " - " + messages.collective);
					} else {
						titlePreferencesLabel.setText(messages.collective);
					}
					titlePreferencesLabel.pack();
				}
				// The relayout comes after pack so the label's new size takes effect.
				compositeToShow.getDomainComposite().layout();
				needRefreshTitle = false;
			} else {
				needRefreshTitle = true;
			}
		}
	}
}
