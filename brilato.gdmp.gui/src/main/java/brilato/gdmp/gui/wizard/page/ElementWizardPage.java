/*
 * Abstract wizard page that turns a ";"-separated text field into a list stored in the model and
 * mirrors it in an ID/Name table. After injection, configWizardPage sets the title and description
 * and calls initElement, so the model list must exist before createControl builds the widgets.
 * Each edit re-splits the whole text, replaces the model list's contents, rebuilds the table and
 * asks the subclass to recompute completeness. Subclasses supply the display name, list
 * initialisation, model field, row prefix and completeness rule. A paint listener holds the wizard
 * shell at 600x500.
 */
package brilato.gdmp.gui.wizard.page;

import brilato.gdmp.GDMP;
import brilato.gdmp.gui.l10n.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public abstract class ElementWizardPage extends WizardPage {

    /**
     * CSS class name that styleDialog assigns to the wizard shell through the styling engine.
     */
    public static final String DIALOG_CLASS_SHELL = "DialogClassShell";
    /**
     * The fixed shell size is also used by TypeOfInformationPage's own resize listener.
     */
    public static final int WIDTH = 600;
    public static final int HEIGHT = 500;
    public static final int HORIZONTAL_INDENT = 2;
    private static final int SEPARATION_BETWEEN_INPUT_TEXT_AND_TABLE = 15;
    private static final int ID_COLUMN_WIDTH = 100;
    private static final int NAME_COLUMN_WIDTH = 100;
    private static final int FONT_SIZE = 9;
    /**
     * Used both to split the input and to tell the user, through the page description, which
     * separator to type.
     */
    private static final String ELEMENTS_SEPARATOR = ";";
    private Composite container;
    private Text inputText;
    private Table elementTable;
    private TableColumn tableColumnID;
    private TableColumn tableColumnName;
    /**
     * Created in createInputText, so it is null until createControl runs. Subclasses show their
     * validation messages on it.
     */
    protected ControlDecoration inputTextDecorator;
    @Inject
    protected GDMP gdmp;
    @Inject
    @Translation
    protected Messages messages;
    @Inject
    private IStylingEngine engine;

    @Inject
    public ElementWizardPage() {
        super("");
    }

    /**
     * Runs after field injection, so messages and gdmp are available here. Subclasses rely on
     * initElement running before any input is parsed.
     */
    @PostConstruct
    public void configWizardPage() {

        setTitle(MessageFormat.format(messages.element_wizard_page_title, getNLSName()));
        setDescription(MessageFormat.format(messages.element_wizard_page_description, getNLSName(), ELEMENTS_SEPARATOR));
        initElement();

    }

    abstract String getNLSName();

    abstract void initElement();

    /**
     * Order matters here. The container must exist before its children, and the decorator must
     * exist before computePageComplete, which subclasses use to show the initial error for the
     * empty input.
     */
    public void createControl(Composite parent) {

        createWizardPageContainer(parent);
        styleDialog();
        createPaintListenerForWizardPageContainer();
        createInputText();
        hookInputTextListeners();
        createElementTable();

        setControl(container);

        computePageComplete();

    }

    private void createWizardPageContainer(Composite parent) {

        container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        container.setLayout(layout);

    }

    private void styleDialog() {

        engine.setClassname(getShell(), DIALOG_CLASS_SHELL);

    }

    private void createPaintListenerForWizardPageContainer() {

        // keeps the wizard shell at a fixed size whenever the page is painted
        PaintListener listener = new PaintListener() {

            @Override
            public void paintControl(PaintEvent e) {

                if (inValidShell()) {

                    setSize();

                }

            }

        };

        container.addPaintListener(listener);

    }

    /**
     * Returns true whenever the shell reports a size, which is how the listener decides it may
     * resize.
     */
    private boolean inValidShell() {

        if (getSize() != null) {

            return true;

        }

        return false;

    }

    private Point getSize() {

        return getShell().getSize();

    }

    private void setSize() {

        Point currentSize = getSize();
        // Resizes only when the size differs, so later paints at 600x500 leave the shell alone.
        if (currentSize.x != WIDTH || currentSize.y != HEIGHT) {

            getShell().setSize(WIDTH, HEIGHT);

        }

    }

    private void createInputText() {

        inputText = new Text(container, SWT.BORDER | SWT.SINGLE);

        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = HORIZONTAL_INDENT;

        inputText.setLayoutData(gd);

        inputTextDecorator = createTextControlDecorator(inputText);

    }

    private static ControlDecoration createTextControlDecorator(Text text) {

        // Shows the standard error image at the top-left of the field. Subclasses decide when it
        // is shown or hidden.
        ControlDecoration controlDecoration = new ControlDecoration(text, SWT.TOP | SWT.LEFT);

        FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault()
                .getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
        controlDecoration.setImage(fieldDecoration.getImage());

        return controlDecoration;

    }

    private void hookInputTextListeners() {

        // Every modification re-parses the whole text rather than applying the change
        // incrementally.
        inputText.addModifyListener((e) -> {

            extractElement();
            computePageComplete();

        });

    }

    private void extractElement() {

        String value = inputText.getText();

        List<String> validElements = new ArrayList<String>();

        // Entries are trimmed and blanks are dropped, so "a; b;; ;c" gives [a, b, c]. Duplicates
        // are kept so that subclasses can report them.
        for (String auxValue : value.split(ELEMENTS_SEPARATOR)) {

            auxValue = auxValue.trim();

            if (!auxValue.isEmpty()) {

                validElements.add(auxValue);

            }

        }

        setElements(validElements);

        setTableValues();

    }

    /**
     * Refills the existing model list instead of replacing it, so whatever holds that list sees
     * the new values. The list must therefore be mutable.
     */
    private void setElements(List<String> elements) {

        List<String> gdmpElements = getElements();
        gdmpElements.clear();
        gdmpElements.addAll(elements);

    }

    protected List<String> getElements() {

        // Unchecked cast: the model value under getField() must be a List<String>.
        return (List<String>) gdmp.get(getField());

    }

    abstract String getField();

    abstract void computePageComplete();

    private void createElementTable() {

        elementTable = new Table(container, SWT.BORDER | SWT.FULL_SELECTION);
        elementTable.setLinesVisible(true);
        elementTable.setHeaderVisible(true);
        elementTable.setFont(SWTResourceManager.getFont(messages.font, FONT_SIZE, SWT.NORMAL));

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd.horizontalIndent = HORIZONTAL_INDENT;
        gd.verticalIndent = SEPARATION_BETWEEN_INPUT_TEXT_AND_TABLE;

        elementTable.setLayoutData(gd);

        tableColumnID = new TableColumn(elementTable, SWT.NONE);
        tableColumnID.setWidth(ID_COLUMN_WIDTH);
        tableColumnID.setText(messages.id);

        tableColumnName = new TableColumn(elementTable, SWT.NONE);
        tableColumnName.setWidth(NAME_COLUMN_WIDTH);
        tableColumnName.setText(messages.name);

    }

    /**
     * Rebuilds every row from the model. Row i gets prefix+(i+1) and the element, and packing then
     * resizes both columns to fit their content, replacing the initial 100-pixel widths.
     */
    private void setTableValues() {

        elementTable.removeAll();

        List<String> elements = getElements();

        for (int i = 0; i < elements.size(); i++) {

            TableItem tableItem = new TableItem(elementTable, SWT.NONE);
            String[] tableItemText = new String[] { getElementPrefix() + Integer.toString(i + 1), elements.get(i) };
            tableItem.setText(tableItemText);
        }

        tableColumnID.pack();
        tableColumnName.pack();

    }

    abstract String getElementPrefix();

}
