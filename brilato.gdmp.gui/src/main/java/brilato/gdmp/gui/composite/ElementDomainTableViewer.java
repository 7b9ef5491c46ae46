/*
 * Base composite showing one list property of a GDMP: a header with icon and label above a table.
 * The table has three columns: a generated ID, the element name, and a unification radio button
 * for fuzzy-set domains. Subclasses supply the property name, ID prefix, icon, label, key-binding
 * context and where a selected row is sent. The table is bound to the property through a detail
 * observable on the GDMP. Selections injected from the context are matched against the current
 * selection so that re-selecting the same row is skipped.
 */
package brilato.gdmp.gui.composite;

import brilato.domain.Domain;
import brilato.domain.fuzzyset.FuzzySet;
import brilato.gdmp.GDMP;
import brilato.gdmp.gui.icons.Icons;
import brilato.gdmp.gui.l10n.Messages;
import brilato.gdmp.service.IGDMPService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.services.EContextService;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.ResourceManager;

public abstract class ElementDomainTableViewer extends Composite {

	private static final String PLUGIN_ID = "brilato.gdmp.gui";

	private static final String TABLE_VIEWER_CLASS_COMPOSITE = "TableViewerClassComposite";

	/**
	 * Pixel indent of the header icon on both axes and of the label horizontally.
	 */
	private static final int HEADER_PADDING = 5;

	/**
	 * Minimum ID column width; ID_PADDING is added to the packed width, so a packed width of 25
	 * gives max(30, 35) = 35 and one of 12 gives 30.
	 */
	private static final int ID_WIDTH = 30;
	private static final int ID_PADDING = 10;

	protected TableViewer viewer;
	protected TableColumnLayout tableLayout;

	protected GDMP gdmp;
	/**
	 * Master value holding the GDMP; the table's input list is observed as its detail, so it
	 * follows whatever GDMP the value holds.
	 */
	protected WritableValue<GDMP> value;

	protected String selection = null;

	@Inject
	@Translation
	protected Messages messages;

	@Inject
	@Translation
	protected Icons icons;

	@Inject
	private IStylingEngine engine;

	@Inject
	protected IGDMPService gdmpService;

	@Inject
	private EContextService contextService;

	@Inject
	private IEventBroker eventBroker;

	public ElementDomainTableViewer(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Used only to number rows in the ID column; without a GDMP it returns an empty list.
	 */
	private List<String> getInput() {
		return gdmp != null ? (List<String>) gdmp.get(getElement()) : new ArrayList<String>();
	}

	abstract String getElement();

	abstract String getPrefix();

	/**
	 * Guards calls made by injection before createViewer has run, when the viewer is still null,
	 * or after the table has been disposed.
	 */
	private boolean availableViewer() {
		if (this.viewer != null && this.viewer.getTable().isDisposed() == false) {
			return true;
		}
		return false;
	}

	@PostConstruct
	private void createContents(GDMP gdmp) {
		// assign input
		this.gdmp = gdmp;

		// fill the whole window with widgets
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(this);

		// style composite
		styleComposite();

		createHeader();

		createViewer();
	}

	private void styleComposite() {
		engine.setClassname(this, TABLE_VIEWER_CLASS_COMPOSITE);
	}

	private void createHeader() {
		Composite header = new Composite(this, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(header);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(header);

		Label image = new Label(header, SWT.NONE);
		image.setImage(ResourceManager.getPluginImage(PLUGIN_ID, getIconPath()));
		GridDataFactory.swtDefaults().indent(HEADER_PADDING, HEADER_PADDING).applyTo(image);

		Label label = new Label(header, SWT.NONE);
		label.setText(getLabelText() + "  ");
		GridDataFactory.swtDefaults().indent(HEADER_PADDING, 0).applyTo(label);
	}

	abstract String getIconPath();

	abstract String getLabelText();

	private void createViewer() {
		Composite viewerComposite = new Composite(this, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(viewerComposite);
		this.tableLayout = new TableColumnLayout();
		viewerComposite.setLayout(this.tableLayout);

		// The array content provider set here is replaced in bindElement by an observable-list
		// provider.
		this.viewer = new TableViewer(viewerComposite, SWT.FULL_SELECTION | SWT.LEFT);
		this.viewer.setContentProvider(ArrayContentProvider.getInstance());

		// Without tooltip support, the unification column's getToolTipText would never be shown.
		ColumnViewerToolTipSupport.enableFor(this.viewer);

		createViewerColumns();
		setViewerDesign();
		setViewerSelectionListener();
		setViewerFocusListener();
		bindElement();
	}

	private void createViewerColumns() {
		createTableViewerColumn(messages.id, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Prefix plus 1-based position in the GDMP's list; the third element with prefix
				// "d" gives "d3".
				return element != null ? getPrefix() + (getInput().indexOf(element) + 1) : null;
			}
		});

		createTableViewerColumn(messages.name, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Strings are shown as they are; anything else is treated as a Domain and shown by
				// its id.
				return (element instanceof String) ? (String) element : ((Domain) element).getId();
			}
		});

		createTableViewerColumn(messages.unification, new ColumnLabelProvider() {
			@Override
			public String getToolTipText(Object element) {
				return messages.not_BLTS_domain;
			}

			// One radio button per row element, kept so that repeated updates move the existing
			// button instead of creating another.
			Map<Object, Button> buttons = new HashMap<>();

			@Override
			public void update(ViewerCell cell) {
				TableItem item = (TableItem) cell.getItem();
				// create or get existing button control
				if (buttons.containsKey(cell.getElement())) {
					Button button = buttons.get(cell.getElement());
					// the rows above may have gone: the button follows its item
					button.setBounds(item.getBounds(cell.getColumnIndex()));
				} else {
					// The domain is looked up by the name column text, which is its id; only fuzzy
					// sets get a button, so other rows leave this cell empty.
					Domain domain = gdmp.getDomain(item.getText(1));
					if (domain instanceof FuzzySet) {
						// The button's parent is the table control itself, as TableEditor
						// requires.
						Composite buttonComposite = (Composite) cell.getViewerRow().getControl();
						Button button = new Button(buttonComposite, SWT.RADIO);
						buttons.put(cell.getElement(), button);
						// The button mirrors the domain's unification flag and is clickable only
						// for BLTS fuzzy sets.
						button.setSelection(((FuzzySet) domain).isUnification());
						if (((FuzzySet) domain).isBLTS() == false) {
							button.setEnabled(false);
						}
						addSelectionListener(button, item);

						// The table editor keeps the button placed over this cell; its minimum
						// size is the button's own size.
						TableEditor editor = new TableEditor(item.getParent());
						editor.horizontalAlignment = SWT.CENTER;
						editor.grabHorizontal = true;
						editor.minimumHeight = button.getSize().y;
						editor.minimumWidth = button.getSize().x;

						editor.setEditor(button, item, cell.getColumnIndex());

						// When the row item goes, its button is removed from the map and disposed,
						// so a re-added element gets a fresh button.
						item.addDisposeListener(new DisposeListener() {
							@Override
							public void widgetDisposed(DisposeEvent e) {
								buttons.values().remove(editor.getEditor());
								editor.getEditor().dispose();
							}
						});
					}
				}
			}

			private void addSelectionListener(Button button, TableItem item) {
				button.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Marks the clicked domain as unification and clears every other fuzzy
						// set, then sends a synchronous "domains" event and reports changed
						// preferences for the selected expert.
						setUnificationDomain(item.getText(1));
						eventBroker.send("domains", null);
						gdmpService.notifyModifyExpertPreferences(gdmp, gdmpService.getSelectedExpert());
					}

					private void setUnificationDomain(String id) {
						for (Domain domain : gdmp.getDomains()) {
							if (domain instanceof FuzzySet) {
								if (domain.getId().equals(id)) {
									((FuzzySet) domain).setIsUnification(true);
								} else {
									((FuzzySet) domain).setIsUnification(false);
								}
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Columns are fixed-size; their widths come only from layoutTableColumns.
	 */
	private void createTableViewerColumn(String text, ColumnLabelProvider provider) {
		TableViewerColumn tableViewerColumn = new TableViewerColumn(this.viewer, SWT.LEFT);
		tableViewerColumn.setLabelProvider(provider);

		final TableColumn tableColumn = tableViewerColumn.getColumn();
		tableColumn.setResizable(false);
		tableColumn.setText(text);
	}

	private void setViewerDesign() {
		Table table = this.viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}

	private void setViewerSelectionListener() {
		// Forwards the first selected element to the subclass, or null when the selection is
		// empty.
		this.viewer.addSelectionChangedListener(event -> {
			StructuredSelection selection = (StructuredSelection) event.getSelection();
			setSelection(selection.getFirstElement());
		});
	}

	abstract void setSelection(Object selection);

	private void setViewerFocusListener() {
		this.viewer.getTable().addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				// The key-binding context is active only while the table has focus.
				contextService.deactivateContext(getBindingContext());
			}

			@Override
			public void focusGained(FocusEvent e) {
				contextService.activateContext(getBindingContext());
			}
		});
	}

	abstract String getBindingContext();

	/**
	 * Observes the GDMP's list property named by getElement as the table input; columns are laid
	 * out after input is set so packing measures real rows.
	 */
	private void bindElement() {
		this.value = new WritableValue<GDMP>();
		IObservableList input = BeanProperties.list(getElement()).observeDetail(this.value);
		this.value.setValue(gdmp);

		this.viewer.setContentProvider(new ObservableListContentProvider());
		this.viewer.setInput(input);

		layoutTableColumns();
	}

	/**
	 * Packs each column to its content, then fixes the ID and name widths with weight 0 and gives
	 * all extra space to the third column. Three columns are expected here.
	 */
	private void layoutTableColumns() {
		// pack columns
		TableColumn[] columns = this.viewer.getTable().getColumns();
		Arrays.stream(columns).forEach(TableColumn::pack);

		Integer[] widths = Arrays.stream(columns).map(TableColumn::getWidth).toArray(Integer[]::new);

		tableLayout.setColumnData(columns[0], new ColumnWeightData(0, Math.max(ID_WIDTH, widths[0] + ID_PADDING)));
		tableLayout.setColumnData(columns[1], new ColumnWeightData(0, widths[1]));
		tableLayout.setColumnData(columns[2], new ColumnWeightData(100, widths[2]));
	}

	/**
	 * Changes the table only when getSelection returns a new selection; null means leave the table
	 * as it is.
	 */
	protected void checkInjectedElement(Object selection) {
		if (availableViewer()) {
			StructuredSelection structuredSelection = getSelection(selection);
			if (structuredSelection != null) {
				this.viewer.setSelection(structuredSelection);
			}
		}
	}

	/**
	 * Four cases. Both empty: nothing. Only the injected value set: select it. Only the table
	 * selected: clear it. Both set: skip if equal, else select the new value. Skipping equal
	 * values avoids firing another selection-changed event.
	 */
	private StructuredSelection getSelection(Object selection) {
		StructuredSelection currentStructuredSelection = (StructuredSelection) this.viewer.getSelection();
		if (selection == null && currentStructuredSelection.isEmpty()) {
			return null;
		} else if (selection != null && currentStructuredSelection.isEmpty()) {
			return new StructuredSelection(selection);
		} else if (selection == null && currentStructuredSelection.isEmpty() == false) {
			return new StructuredSelection();
		}
		Object currentSelection = currentStructuredSelection.getFirstElement();
		return currentSelection.equals(selection) ? null : new StructuredSelection(selection);
	}

	/**
	 * True when both this viewer's GDMP and the service's selection are null, or they are equal;
	 * if only one is null it is false.
	 */
	protected boolean viewerForSelectedGDMP() {
		if (gdmp == null && gdmpService.getSelection() == null) {
			return true;
		} else if (gdmp != null && gdmpService.getSelection() != null) {
			return gdmp.equals(gdmpService.getSelection());
		}
		return false;
	}

	/**
	 * Takes focus only when a row is selected; otherwise it returns false without moving focus.
	 */
	@Override
	public boolean setFocus() {
		if (availableViewer()) {
			if (viewer.getSelection().isEmpty() == false) {
				return this.viewer.getTable().setFocus();
			}
		}
		return false;
	}

}
