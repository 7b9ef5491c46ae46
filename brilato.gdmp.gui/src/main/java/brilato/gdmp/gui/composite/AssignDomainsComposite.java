/*
 * Edits domain assignments for a structure in a KTable placed inside the inherited
 * domainComposite. setStructure moves a property-change listener from the old structure to the new
 * one. It then rebuilds an AssignDomainsContentProvider by injection from a child Eclipse context
 * filled with sizes, editability, selection indexes, label lists, the structure and services.
 * Later setters write into that same context and request a layout instead of rebuilding the
 * provider. Header clicks update the shared selection indexes, and structure changes are forwarded
 * as SWT Modify events of domainComposite.
 */
package brilato.gdmp.gui.composite;

import brilato.gdmp.GDMP;
import brilato.gdmp.gui.contentprovider.AssignDomainsContentProvider;
import brilato.gdmp.service.IGDMPService;
import brilato.structure.Structure;
import brilato.structure.gui.composite.StructureComposite;
import brilato.structure.service.IStructureService;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellSelectionAdapter;
import de.kupzog.ktable.SWTX;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class AssignDomainsComposite extends StructureComposite {

	public static final String ID = "brilato.gdmp.gui.gdmp.composite.assigndomains";

	private static final String EXCEL_CURSOR = "/icons/tableCursor.gif";
	private static final int CELL_HEIGHT = 40;
	private static final int CELL_WIDTH = 40;
	private static final int FONT_SIZE = 8;

	private Structure st;

	private KTable consensusTable;
	private AssignDomainsContentProvider consensusTableProvider;

	private PropertyChangeListener structurePropertyChangeListener;

	private boolean editable = true;
	@Inject
	@Optional
	private Display display;
	@Inject
	@Optional
	private IStructureService structureService;
	@Inject
	@Optional
	private IGDMPService gdmpService;
	@Inject
	@Optional
	private GDMP gdmp;
	private IEclipseContext context;
	/**
	 * Created up front so the setters have a context to write into before the first provider
	 * exists; updateStructure disposes it and generateContentProvider replaces it.
	 */
	private IEclipseContext contentProviderContext = EclipseContextFactory.create();

	public AssignDomainsComposite() {
		super();

		st = null;
	}

	@Override
	public void createContents() {

		createConsensusTable();
	}

	private void createConsensusTable() {

		// KTable style bits
		consensusTable = new KTable(domainComposite, 1074003968);
		consensusTable.setLayoutData(new GridData(
				SWT.CENTER, SWT.CENTER, false, false, 1, 1));

		this.setConsensusTableCursor();

		disableConsensusTableTraverse();

		addConsensusTableSelectionListener();
	}

	private void disableConsensusTableTraverse() {
		consensusTable.addTraverseListener(e -> {
			// Cancels only the Return traversal, so pressing Return stays in the table instead of
			// moving focus or activating a default button; other traversals still work.
			if(e.detail == SWT.TRAVERSE_RETURN)
				e.doit = false;
		});
	}

	private void setConsensusTableCursor() {
		Image excelCursor = SWTX.loadImageResource(display, EXCEL_CURSOR);
		Rectangle cursorBounds = excelCursor.getBounds();
		// The size passed to the table is half the image size, so a 32 by 32 image gives 16 by 16;
		// the cursor itself uses hotspot 0,0.
		Point cursorSize = new Point(cursorBounds.width / 2, cursorBounds.height / 2);
		Cursor cursor = new Cursor(display, excelCursor.getImageData(), 0, 0);
		consensusTable.setDefaultCursor(cursor, cursorSize);
		// The cursor is disposed together with the table. The image can be disposed at once
		// because the cursor was built from its ImageData.
		consensusTable.addDisposeListener(e -> cursor.dispose());
		excelCursor.dispose();
	}

	private void addConsensusTableSelectionListener() {
		consensusTable.addCellSelectionListener(
				new KTableCellSelectionAdapter() {
					@Override
					public void fixedCellSelected(int col, int row, int statemask) {

						// Exactly one of col and row is 0, so the click is on a header cell and
						// not on the top-left corner.
						if((col == 0) != (row == 0)) { // a header, not the empty corner
							if(col == 0) {
								String content = (String) consensusTable.getModel().getContentAt(col,  row);
								// Drops the first character of the row header and parses the rest
								// as a 1-based number, so c3 gives criterion index 2.
								content = content.substring(1, content.length());
								int index = Integer.parseInt(content) - 1;
								if(index != domainComposite.selectionIndexCriterion)
									setSelectionIndexCriterion(index);
							}

							if(row == 0) {
								// Column headers start at column 1, so column 3 selects
								// alternative index 2.
								int index = col - 1;
								if(index != domainComposite.selectionIndexAlternative)
									setSelectionIndexAlternative(index);
							}
						}
						domainComposite.notifySelectionChange(st, consensusTable.getModel().getContentAt(col, row));
					}
				});
	}

	@Override
	public void setSelectionIndexAlternative(int selectionIndex) {
		domainComposite.selectionIndexAlternative = selectionIndex;
		// The index is stored both in the shared domainComposite field and in the context the
		// current provider was made from.
		contentProviderContext.set(AssignDomainsContentProvider.SELECTION_INDEX_ALTERNATIVE, selectionIndex);
		updateLayout();
	}

	@Override
	public void setSelectionIndexCriterion(int selectionIndex) {
		domainComposite.selectionIndexCriterion = selectionIndex;
		contentProviderContext.set(AssignDomainsContentProvider.SELECTION_INDEX_CRITERION, selectionIndex);
		updateLayout();
	}

	private void updateLayout() {
		consensusTable.requestLayout();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setElements(Object... t) {
		// Expects exactly three arguments in this order. The structure comes first, so the
		// provider is rebuilt before the two label lists are pushed into its context.
		setStructure((Structure) t[0]);
		setAlternatives((List<String>) t[1]);
		setCriteria((List<String>) t[2]);
	}

	public void setStructure(Structure st) {
		setStructureWithPropertyChangeListeners(st);

		updateStructure();
		updateLayout();
	}

	private void setStructureWithPropertyChangeListeners(Structure st) {
		// The old structure loses the listener before the field changes, so only the current
		// structure reports to this composite.
		removeLPRPropertyChangeSupport();
		this.st = st;
		setStructurePropertyChangeSupport();
	}

	private void setStructurePropertyChangeSupport() {
		if(st != null)
			st.addPropertyChangeListener(getStructurePropertyChangeListener());
	}

	private PropertyChangeListener getStructurePropertyChangeListener() {
		// Created once and reused, so removePropertyChangeListener receives the same instance that
		// was added.
		if(structurePropertyChangeListener == null)
			structurePropertyChangeListener =
					e -> {
						// Each property change becomes an SWT Modify event, delivered directly to
						// each Modify listener of domainComposite.
						Event event = domainComposite.generateModifyEvent(st);
						for(Listener listener : domainComposite.getListeners(SWT.Modify))
							listener.handleEvent(event);
					};
		return structurePropertyChangeListener;
	}

	private void updateStructure() {
		// The previous provider context is disposed first, whether or not the new structure is
		// null; only a non-null structure gets a new provider and model.
		disposeContext();
		if(st != null) {
			consensusTable.setNumRowsVisibleInPreferredSize(2);
			// One column per alternative of the selected problem plus the header column, and two
			// rows, are visible in the preferred size.
			consensusTable.setNumColsVisibleInPreferredSize(
					gdmpService.getSelection().getAlternatives().size() + 1);

			generateContentProvider();
			consensusTable.setModel(consensusTableProvider);
		}
	}

	public void generateContentProvider() {
		context = EclipseContextFactory.create();
		contentProviderContext = context.createChild();

		contentProviderContext.set(AssignDomainsContentProvider.FONT_SIZE_KEY, FONT_SIZE);
		contentProviderContext.set(AssignDomainsContentProvider.CELL_WIDTH_KEY, CELL_WIDTH);
		contentProviderContext.set(AssignDomainsContentProvider.CELL_HEIGHT_KEY, CELL_HEIGHT);
		contentProviderContext.set(AssignDomainsContentProvider.EDITABLE, editable);
		contentProviderContext.set(AssignDomainsContentProvider.SELECTION_INDEX_ALTERNATIVE, domainComposite.selectionIndexAlternative);
		contentProviderContext.set(AssignDomainsContentProvider.SELECTION_INDEX_CRITERION, domainComposite.selectionIndexCriterion);
		contentProviderContext.set(AssignDomainsContentProvider.ALTERNATIVES, getAlternatives());
		contentProviderContext.set(AssignDomainsContentProvider.CRITERIA, getCriteria());
		contentProviderContext.set(AssignDomainsContentProvider.PROVIDER_STRUCTURE, st);

		// Besides the keyed values, the table and the services are registered by type so the
		// provider can receive them by injection.
		contentProviderContext.set(KTable.class, consensusTable);
		contentProviderContext.set(IStructureService.class, structureService);
		contentProviderContext.set(IGDMPService.class, gdmpService);
		contentProviderContext.set(GDMP.class, gdmp);

		consensusTableProvider = 
				ContextInjectionFactory.make(AssignDomainsContentProvider.class, contentProviderContext);
	}

	public void setAlternatives(List<String> alternatives) {
		this.alternatives = alternatives;
		contentProviderContext.set(AssignDomainsContentProvider.ALTERNATIVES, getAlternatives());
		updateLayout();
	}

	public void setCriteria(List<String> criteria) {
		this.criteria = criteria;
		contentProviderContext.set(AssignDomainsContentProvider.CRITERIA, getCriteria());
		updateLayout();
	}

	private void removeLPRPropertyChangeSupport() {
		if(st != null)
			st.removePropertyChangeListener(getStructurePropertyChangeListener());
	}

	public void disposeContext() {
		if (contentProviderContext != null) {
			contentProviderContext.dispose();
		}
	}

	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
		contentProviderContext.set(AssignDomainsContentProvider.EDITABLE, editable);
		updateLayout();
	}

	public List<String> getAlternatives() {

		if(alternatives==null)
			alternatives = new ArrayList<String>();

		// The expected count is the number of alternatives in the selected problem, or 0 when no
		// structure is set.
		int numberOfAlternatives = st!=null?gdmpService.getSelection().getAlternatives().size():0;

		// A size mismatch replaces the list with generated labels: with 3 alternatives, a 2-entry
		// list becomes x1, x2, x3. A list of matching size is kept as given.
		if(numberOfAlternatives!=alternatives.size())
			autogenerateAlternatives();
		return alternatives;
	}

	private void autogenerateAlternatives() {

		int numberOfAlternatives = st!=null?gdmpService.getSelection().getAlternatives().size():0;
		alternatives = new ArrayList<String>();

		for(int i=1; i<=numberOfAlternatives; i++)
			alternatives.add(("x")+i);
	}

	public List<String> getCriteria() {

		if(criteria==null)
			criteria = new ArrayList<String>();

		int numberOfCriteria = st!=null?gdmpService.getSelection().getCriteria().size():0;

		// Follows the same rule as getAlternatives, generating c1 to cn when the count differs.
		if(numberOfCriteria!=criteria.size())
			autogenerateCriteria();
		return criteria;
	}

	private void autogenerateCriteria() {

		int numberOfCriteria = st!=null?gdmpService.getSelection().getCriteria().size():0;
		criteria = new ArrayList<String>();

		for(int i=1; i<=numberOfCriteria; i++)
			criteria.add(("c")+i);
	}
}
