/*
 * Shows one list property of a GDMP object as a two-column table, with a header row of icon and
 * label above it. After injection, createContents stores the GDMP and builds the header and then
 * the viewer, whose rows come from a bean-property list observed through a WritableValue.
 * Subclasses supply the property name, ID prefix, icon, label, selection handler and key-binding
 * context. Row selections made by the user leave through setSelection. Selections pushed in from
 * outside go through checkInjectedElement, which changes the viewer only when it still exists and
 * differs. Table focus activates the subclass binding context, and losing focus deactivates it.
 */
package brilato.gdmp.gui.composite;

import brilato.domain.Domain;
import brilato.gdmp.GDMP;
import brilato.gdmp.gui.icons.Icons;
import brilato.gdmp.gui.l10n.Messages;
import brilato.gdmp.service.IGDMPService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.services.EContextService;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.wb.swt.ResourceManager;

public abstract class ElementTableViewer extends Composite {

    private static final String PLUGIN_ID = "brilato.gdmp.gui";
    private static final String TABLE_VIEWER_CLASS_COMPOSITE = "TableViewerClassComposite";

    private static final int HEADER_PADDING = 5;
    private static final int ID_WIDTH = 30;
    private static final int ID_PADDING = 10;

    protected TableViewer viewer;
    protected TableColumnLayout tableLayout;
    protected GDMP gdmp;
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

    public ElementTableViewer(Composite parent, int style) {
        super(parent, style);
    }

    private List<String> getInput() {
        // With no injected GDMP this is an empty list; otherwise the property named by getElement
        // is cast to a string list unchecked. Only the ID column uses it, to find a row's
        // position.
        return gdmp != null ?  (List<String>) gdmp.get(getElement()) : new ArrayList<String>();
    }

    abstract String getElement();

    abstract String getPrefix();

    /**
     * True only once the viewer exists and its table is not disposed, so injected calls arriving
     * before creation or after disposal do nothing.
     */
    private boolean availableViewer() {
        if (viewer != null && !viewer.getTable().isDisposed())
            return true;
        return false;
    }

    @PostConstruct
    private void createContents(GDMP gdmp) {
        // The GDMP is kept for getInput and viewerForSelectedGDMP. The header is created before
        // the viewer so it sits above it in the one-column grid.
        this.gdmp = gdmp;
        GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(this);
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
        // The image path comes from the subclass and is resolved inside this plugin.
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

        tableLayout = new TableColumnLayout();
        viewerComposite.setLayout(tableLayout);

        viewer = new TableViewer(viewerComposite, SWT.LEFT | SWT.FULL_SELECTION);
        // This provider is replaced in bindElement by an ObservableListContentProvider before any
        // input is set.
        viewer.setContentProvider(ArrayContentProvider.getInstance());

        createViewerColumns();
        setViewerDesign();
        setViewerSelectionListener();
        setViewerFocusListener();
        // Binding must come after the columns exist, because layoutTableColumns packs and sizes
        // them.
        bindElement();
    }

    private void createViewerColumns() {

        createTableViewerColumn(messages.id, new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // The ID is the prefix plus the element's 1-based position in the GDMP list:
                // prefix "e" at index 2 gives "e3". indexOf uses equals, so equal strings all show
                // the position of the first one, and an element not found gives "e0".
                return element != null ? getPrefix() + (getInput().indexOf(element) + 1) : null;
            }
        });

        createTableViewerColumn(messages.name, new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Rows are either plain strings or Domain objects; a Domain shows its id.
                if (element instanceof String) return (String)element;
                else return ((Domain)element).getId();
            }
        });
    }


    private void createTableViewerColumn(String text, ColumnLabelProvider provider) {
        TableViewerColumn tableViewerColumn = new TableViewerColumn(viewer, SWT.LEFT);
        tableViewerColumn.setLabelProvider(provider);
        TableColumn tableColumn = tableViewerColumn.getColumn();
        // Columns cannot be resized by the user; their widths are set only through the column
        // layout in layoutTableColumns.
        tableColumn.setResizable(false);
        tableColumn.setText(text);
    }

    private void setViewerDesign() {
        Table table = viewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
    }

    private void setViewerSelectionListener() {
        viewer.addSelectionChangedListener(event -> {
            StructuredSelection selection = (StructuredSelection) event.getSelection();
            // Only the first selected element is forwarded; an empty selection forwards null.
            setSelection(selection.getFirstElement());
        });
    }

    abstract void setSelection(Object selection);

    private void setViewerFocusListener() {
        viewer.getTable().addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                // Ties the subclass binding context to keyboard focus on the table, so its key
                // bindings apply only while the table is focused.
                contextService.deactivateContext(getBindingContext());
            }
            @Override
            public void focusGained(FocusEvent e) {
                contextService.activateContext(getBindingContext());
            }
        });
    }

    abstract String getBindingContext();


    private void bindElement() {
        value = new WritableValue<>();
        // The list tracks whichever GDMP is held in value, so a new value would change the rows
        // without rebuilding the viewer.
        IObservableList<?> input = BeanProperties.list(getElement()).observeDetail(value);
        value.setValue(gdmp);
        viewer.setContentProvider(new ObservableListContentProvider());
        viewer.setInput(input);
        layoutTableColumns();
    }

    private void layoutTableColumns() {

        TableColumn[] columns = viewer.getTable().getColumns();

        // Packing first gives each column the width its header and current rows need, which the ID
        // width below is based on.
        Arrays.stream(columns).forEach(TableColumn::pack);

        Integer[] widths = Arrays.stream(columns)
                .map(TableColumn::getWidth)
                .toArray(Integer[]::new);

        // The ID column gets weight 0 and a fixed width of its packed width plus 10, at least 30:
        // packed 15 gives 30, packed 40 gives 50. The name column takes all remaining space, at
        // least 300.
        tableLayout.setColumnData(columns[0], new ColumnWeightData(0, Math.max(ID_WIDTH, widths[0] + ID_PADDING)));

        tableLayout.setColumnData(columns[1], new ColumnWeightData(100, 300));
    }

    protected void checkInjectedElement(Object selection) {

        // Does nothing when the viewer is missing or disposed. A null result means the viewer
        // already matches, so no selection event is fired again.
        if (availableViewer()) {
            StructuredSelection structuredSelection = getSelection(selection);
            if (structuredSelection != null) {
                viewer.setSelection(structuredSelection);
            }
        }
    }

    // Returns the selection to apply to the viewer, or null if it already matches
    private StructuredSelection getSelection(Object selection) {

        StructuredSelection currentStructuredSelection = (StructuredSelection) viewer.getSelection();

        if (selection == null && currentStructuredSelection.isEmpty()) {
            return null;
        }
        else if (selection != null && currentStructuredSelection.isEmpty()) {
            // Nothing is selected yet, so the given element is selected.
            return new StructuredSelection(selection);
        }
        else if (selection == null && !currentStructuredSelection.isEmpty()) {
            // An empty selection clears the viewer when null is injected.
            return new StructuredSelection();
        }
        else {
            Object currentSelection = currentStructuredSelection.getFirstElement();
            // Only the first selected element is compared, using equals.
            return currentSelection.equals(selection) ? null : new StructuredSelection(selection);
        }
    }

    protected boolean viewerForSelectedGDMP() {
        // True when neither this viewer nor the service has a GDMP, or when both have equal ones;
        // false when only one side has one.
        if (gdmp == null && gdmpService.getSelection() == null)
            return true;
        else if (gdmp != null && gdmpService.getSelection() != null) {
            return gdmp.equals(gdmpService.getSelection());
        }
        return false;
    }

    @Override
    public boolean setFocus() {
        // Focus is passed to the table only when a row is selected; otherwise false is returned
        // and no focus is taken.
        if (availableViewer() && !viewer.getSelection().isEmpty()) {
            return viewer.getTable().setFocus();
        }
        return false;
    }
}
