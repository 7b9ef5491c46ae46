/*
 * A KTable model that shows one data row for the selected criterion against one column per
 * alternative. Each body cell shows the abbreviation of the domain that the structure holds at
 * that cell. The header column shows a criterion label ("c<k>"), the header row shows alternative
 * labels ("x<k>"), and body cells show domain labels ("d<k>"). When the user edits a body cell, a
 * combo lists every domain as "d1".."dn", and doSetContentAt parses the chosen label back into a
 * domain and stores it through the GDMP service. Fields are injected from the Eclipse context
 * first; configTheme then loads the domain ids, initializes the model and styles the renderers,
 * and setEditable redraws the table whenever the editable flag changes.
 */
package brilato.gdmp.gui.contentprovider;

import brilato.domain.Domain;
import brilato.gdmp.GDMP;
import brilato.gdmp.gui.l10n.Messages;
import brilato.gdmp.service.IGDMPService;
import brilato.structure.Structure;
import brilato.structure.service.IStructureService;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;
import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableDefaultModel;
import de.kupzog.ktable.editors.KTableCellEditorCombo;
import de.kupzog.ktable.renderers.FixedCellRenderer;
import de.kupzog.ktable.renderers.TextCellRenderer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class AssignDomainsContentProvider extends KTableDefaultModel {

	/**
	 * Placeholder that doSetContentAt substitutes when the edited value is blank.
	 */
	public static final String NaN = "NaN";
	public static final String PROVIDER_STRUCTURE = "PROVIDER_STRUCTURE";
	public static final String FONT_SIZE_KEY = "fontSize";
	public static final String CELL_WIDTH_KEY = "cellWidth";	
	public static final String CELL_HEIGHT_KEY = "cellHeight";
	public static final String EDITABLE = "editable";
	public static final String SELECTION_INDEX_ALTERNATIVE = "selectionIndexAlternative";
	public static final String SELECTION_INDEX_CRITERION = "selectionIndexCriterion";
	public static final String ALTERNATIVES = "alternatives";
	public static final String CRITERIA = "criteria";
	
	/**
	 * Renderers for unselected cells; their colours and fonts are set only in setDesign.
	 */
	private TextCellRenderer textRenderer =  new TextCellRenderer(1073741840);
	private FixedCellRenderer fixedRenderer =  new FixedCellRenderer(5);
	private FixedCellRenderer fixedRenderersInTable =  new FixedCellRenderer(4);
	
	/**
	 * Variants used for header cells when selectedElement reports the cell's row or column as
	 * selected.
	 */
	private TextCellRenderer selectedTextRenderer =  new TextCellRenderer(1073741840);
	private FixedCellRenderer selectedFixedRenderer =  new FixedCellRenderer(5);
	private FixedCellRenderer selectedFixedRenderersInTable =  new FixedCellRenderer(4);
	
	/**
	 * Domain ids of the selected problem's structure, filled once by loadDomains.
	 */
	private List<String> domains;

	@Inject
	@Named(FONT_SIZE_KEY)
	private Integer fontSize;
	
	@Inject
	@Named(CELL_WIDTH_KEY)
	private Integer cellWidth;
	
	@Inject
	@Named(CELL_HEIGHT_KEY)
	private Integer cellHeight;	
	
	@Inject
	@Named(ALTERNATIVES)
	private List<String> alternatives;
	
	@Inject
	@Named(CRITERIA)
	private List<String> criteria;
	
	/**
	 * Optional, so it may be null; doGetContentAt then falls into its catch and shows empty body
	 * cells.
	 */
	@Inject
	@Optional
	@Named(PROVIDER_STRUCTURE)
	private Structure structure;
	
	/**
	 * A negative value means no alternative is selected; read by selectedElement.
	 */
	@Inject
	@Named(SELECTION_INDEX_ALTERNATIVE)
	private Integer selectionIndexAlternative;

	/**
	 * A negative value means no criterion is selected; read by selectedElement and the tooltips.
	 */
	@Inject
	@Named(SELECTION_INDEX_CRITERION)
	private Integer selectionIndexCriterion;
	
	@Inject
	private KTable parent;
	
	@Inject
	@Translation
	private Messages messages;
	
	@Inject
	private IStructureService structureService;
	
	@Inject
	private IGDMPService gdmpService;
	
	private Boolean editable;
	
	/**
	 * The injector calls this again whenever the EDITABLE context value changes, and the redraw
	 * makes isFixedCell's new answer visible. It relies on parent, which field injection has
	 * already set.
	 */
	@Inject
	private void setEditable(@Optional 
			@Named(EDITABLE) 
			boolean editable){
		this.editable = editable;
		parent.redraw();
	}
	
	/**
	 * The combo opens on a single click instead of the default activation signals.
	 */
	class MyOwnKTableCellEditorCombo extends KTableCellEditorCombo{
	    public int getActivationSignals(){
	      return SINGLECLICK;
	    }
	}
	
	private MyOwnKTableCellEditorCombo _kTableCombo = new MyOwnKTableCellEditorCombo();
	
	/**
	 * The order matters: the list must exist before loadDomains fills it, and initialize() queries
	 * the sizes, which depend on the injected alternatives and cell dimensions. setDesign needs
	 * messages and fontSize.
	 */
	@PostConstruct
	public void configTheme(GDMP gdmp){
		domains = new ArrayList<String>();
		loadDomains(gdmp);
		initialize();
		setDesign();
	}

	private void loadDomains(GDMP gdmp) {
		for (String id: structureService.getDomains(gdmp.getStructure())){
			domains.add(id);
		}
	}

	private void setDesign() {
		textRenderer.setForeground(ResourceManager.getColor(59, 89, 152));
		textRenderer.setBackground(ResourceManager.getColor(255, 255, 255));
		textRenderer.setAlignment(55);
	    textRenderer.setFont(SWTResourceManager.getFont(messages.font_table, fontSize, SWT.NORMAL));
		
		fixedRenderer.setForeground(ResourceManager.getColor(255, 255, 255));
		fixedRenderer.setBackground(ResourceManager.getColor(139, 157, 195));
		fixedRenderer.setAlignment(55);
		fixedRenderer.setFont(SWTResourceManager.getFont(messages.font_table, fontSize, SWT.BOLD));
		
		fixedRenderersInTable.setForeground(ResourceManager.getColor(59, 89, 152));
		fixedRenderersInTable.setBackground(ResourceManager.getColor(223, 227, 238));
		fixedRenderersInTable.setAlignment(55);
		fixedRenderersInTable.setFont(SWTResourceManager.getFont(messages.font_table, fontSize, SWT.NORMAL));
		
		selectedTextRenderer.setForeground(ResourceManager.getColor(59, 89, 152));
		selectedTextRenderer.setBackground(ResourceManager.getColor(206, 217, 238));
		selectedTextRenderer.setAlignment(55);
	    selectedTextRenderer.setFont(SWTResourceManager.getFont(messages.font_table, fontSize, SWT.NORMAL));
		
	    selectedFixedRenderer.setForeground(ResourceManager.getColor(247, 247, 247));
	    selectedFixedRenderer.setBackground(ResourceManager.getColor(0, 94, 255));
	    selectedFixedRenderer.setAlignment(55);
	    selectedFixedRenderer.setFont(SWTResourceManager.getFont(messages.font_table, fontSize, SWT.BOLD));
		
	    selectedFixedRenderersInTable.setForeground(ResourceManager.getColor(59, 89, 152));
	    selectedFixedRenderersInTable.setBackground(ResourceManager.getColor(164, 191, 238));
	    selectedFixedRenderersInTable.setAlignment(55);
	    selectedFixedRenderersInTable.setFont(SWTResourceManager.getFont(messages.font_table, fontSize, SWT.NORMAL));
	}
	


	@Override
	public Object doGetContentAt(int col, int row) {
		if (col == 0 && row == 0)
			return "";
		// Any failure, such as a missing selection or a null structure, leaves the cell empty.
		Object content = "";
		try{
			GDMP gdmp = gdmpService.getSelection();
			if (col == 0){
				// Label of the selected criterion, 1-based: if it sits at index 2 of the criteria
				// list, the label is "c3".
				content = criterionAbbreviation(gdmp.getCriteria().indexOf(gdmpService.getSelectedCriterion())+1);
			}else if (row == 0){
				content = alternativeAbbreviation(col);
			}else{
				// Body cell (col 2, row 1) reads structure coordinate {0, 1}, and the domain found
				// there is labelled by its 1-based position among the problem's domains.
				if (structure.getDomain(new Object[]{(row-1),(col-1)}) != null)
					content = domainAbbreviation(gdmp.getDomains().indexOf(structure.getDomain(new Object[]{(row-1),(col-1)}))+1);
				else
					content = "";
			}
		}catch(Exception e){
			content = "";
		}
		return content;
	}
	
	/**
	 * For example, alternativeAbbreviation(3) returns "x3"; the other two helpers follow the same
	 * pattern with "c" and "d".
	 */
	private static String alternativeAbbreviation(int pos){
		return new StringBuilder("x").append(pos).toString();
	}
	
	private static String criterionAbbreviation(int pos){
		return new StringBuilder("c").append(pos).toString();
	}
	
	private static String domainAbbreviation(int pos){
		return new StringBuilder("d").append(pos).toString();
	}

	@Override
	public KTableCellEditor doGetCellEditor(int col, int row) {
		List<Domain> domains = gdmpService.getSelection().getDomains();
		// Header cells get no editor.
		if (col == 0 || row == 0){
			return null;
		}else{
			// A new combo is built on every call, so it always lists the current domains. With
			// three domains its items are {"d1","d2","d3"}, the same numbering that doGetContentAt
			// displays and doSetContentAt parses.
			_kTableCombo = new MyOwnKTableCellEditorCombo();
			String[] valuesString = new String[domains.size()];
			int j=1;
			for (int i=0;i<domains.size();i++){
				valuesString[i] = domainAbbreviation(j++);
			}
			_kTableCombo.setItems(valuesString);
		}
		return _kTableCombo;
	}

	@Override
	public void doSetContentAt(int col, int row, Object value) {
		GDMP gdmp = gdmpService.getSelection();
		// The value must be a String; the combo supplies one of its item labels.
		String stringValue = ((String)value).trim();
		if (stringValue.isEmpty()){
			stringValue = NaN;
		}else{
			// the value is a domain abbreviation like "d1", holding the 1-based domain position
			Domain domain = gdmp.getDomains().get(Integer.parseInt(stringValue.substring(1))-1);
			// Written at structure coordinates (row-1, col-1), the same ones doGetContentAt reads.
			// For example, "d2" selects the domain at index 1.
			gdmpService.setDomainPreference(domain, structure, row-1, col-1);
		}
		parent.redraw();
	}

	@Override
	public int doGetRowCount() {
		// A single data row below the header row.
		return 1 + getFixedRowCount();
	}

	@Override
	public int getFixedHeaderRowCount() {
		return 1;
	}

	@Override
	public int doGetColumnCount() {
		// One column per alternative, plus the header column.
		return alternatives.size() + getFixedColumnCount();
	}

	@Override
	public int getFixedHeaderColumnCount() {
		return 1;
	}

	@Override
	public int getFixedSelectableRowCount() {
		return 0;
	}

	@Override
	public int getFixedSelectableColumnCount() {
		return 0;
	}

	@Override
	public boolean isColumnResizable(int col) {
		return false;
	}

	@Override
	public int getInitialFirstRowHeight(){
		return cellHeight.intValue();
	}
	@Override
	public boolean isRowResizable(int row) {
		return false;
	}

	@Override
	public int getRowHeightMinimum() {
		return cellHeight.intValue();
	}

	@Override
	public boolean isFixedCell(int col, int row) {
		// When editable, only the header column and header row are fixed, so body cells accept the
		// combo editor; otherwise every cell is fixed.
		if (editable){
			if (col<getFixedColumnCount()) 
				return true;
			else{
				if (row<getFixedRowCount())
					return true;
				else
					return false;
			}
		}else
			return true;
	}

	@Override
	public boolean isHeaderCell(int col, int row) {
		return isFixedCell(col,row);
	}

	@Override
	public KTableCellRenderer doGetCellRenderer(int col, int row) {
		boolean selectedElementRenderer = selectedElement(col, row);
		// The && binds tighter than ||, so cells in the header column and every cell in the header
		// row get the fixed renderer. Body cells always get textRenderer, even when the table is
		// not editable.
		if(isFixedCell(col, row) && col < getFixedColumnCount() || (row < getFixedRowCount())){
			return (selectedElementRenderer ? selectedFixedRenderer : fixedRenderer);
		} else {
			return textRenderer;
		}
	}
	
	/**
	 * If both indexes are negative, nothing is selected. For example, with alternative 2 and
	 * criterion 0, column 3 and row 1 match, because column c maps to alternative c-1. A positive
	 * criterion index is compared after subtracting one.
	 */
	private boolean selectedElement(int col, int row) {
		if ((selectionIndexAlternative < 0) && (selectionIndexCriterion < 0))
			return false;
		else if (selectionIndexCriterion > 0){
			if ( ((col -1) == selectionIndexAlternative) || ((row -1) == (selectionIndexCriterion-1)))
				return true;
			else 
				return false;
		}else{
			if ( ((col -1) == selectionIndexAlternative) || ((row -1) == selectionIndexCriterion))
				return true;
			else 
				return false;
		}
	}

	@Override
	public Point doBelongsToCell(int col, int row) {
		// Returning null means no cell spans several cells.
		return null;
	}

	@Override
	public int getInitialColumnWidth (int column){
		return cellWidth.intValue();
	}
	@Override
	public int getInitialRowHeight (int row){
		return cellHeight.intValue();
	}

	/**
	 * The header column shows the full criterion name, and the header row shows the full
	 * alternative name. Body cells combine both labels: with criterion index 0 and column 2, the
	 * tooltip is "c1/x2".
	 */
	@Override
	public String doGetTooltipAt(int col, int row) {
		if (col == 0 && row == 0)
			return "";
		else if (col < getFixedColumnCount()){
			return selectionIndexCriterion < 0 ? "" : criteria.get(selectionIndexCriterion);	
		}
		else if (row < getFixedRowCount()){
			return alternatives.get(col-1);
		}
			
		return  new StringBuilder(criterionAbbreviation(selectionIndexCriterion+1)).append('/').append(alternativeAbbreviation(col)).toString();
	}

}
