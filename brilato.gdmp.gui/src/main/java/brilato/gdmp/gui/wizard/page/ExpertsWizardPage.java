/*
 * Collects a list of experts from one line of text, shows each one in a numbered table and blocks
 * the wizard until the list is valid. Each edit re-parses the text into the experts array,
 * rebuilds the table, tells the owning CreateWizard, and then re-runs validation, which shows or
 * hides an error decoration and sets the page-complete flag. A key listener can ask the wizard for
 * confirmation before an edit goes through. A paint listener keeps the shell at a fixed size while
 * this page is drawn.
 */
package brilato.gdmp.gui.wizard.page;

import brilato.gdmp.gui.l10n.Messages;
import brilato.gdmp.gui.wizard.CreateWizard;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Wizard page where the user enters the experts as a single line of values
 * separated by ";". The valid experts are listed in a table with their IDs and
 * names. Duplicate values are not permitted and at least two different values
 * must be introduced.
 */
public class ExpertsWizardPage extends WizardPage {

    private static final int WIDTH = 600;
    private static final int HEIGHT = 500;
    private static final int HORIZONTAL_INDENT = 2;
    private static final int SEPARATION_BETWEEN_INPUT_TEXT_AND_TABLE = 15;
    private static final int ID_COLUMN_WIDTH = 100;
    private static final int NAME_COLUMN_WIDTH = 100;
    private static final int FONT_SIZE = 9;
    /**
     * Passed to String.split, which reads it as a regular expression; ";" has no special meaning
     * there, so it splits literally.
     */
    private static final String ELEMENTS_SEPARATOR = ";";
    private static final int MINIMUM_EXPERTS = 2;

    /**
     * Starts as an empty array rather than null, so the checks in computePageComplete work before
     * the user has typed anything.
     */
    private String[] experts = {};
    private Composite container;
    private ControlDecoration inputTextDecorator;
    private Text inputText;
    private Table expertsTable;
    private TableColumn tableColumnID;
    private TableColumn tableColumnName;
    @Inject
    private Shell shell;
    @Inject
    @Translation
    private Messages messages;

    /**
     * Create the wizard page.
     */
    @Inject
    public ExpertsWizardPage() {
        super("");
    }

    /**
     * Runs after field injection, so messages is available here, unlike in the constructor.
     */
    @PostConstruct
    public void configWizardPage() {
        setTitle(messages.experts_wizard_page_title);
        setDescription(MessageFormat.format(messages.experts_wizard_page_description, ELEMENTS_SEPARATOR));
    }

    /**
     * Create contents of the wizard page.
     *
     * @param parent the parent composite
     */
    @Override
    public void createControl(Composite parent) {
        // The container must exist before the text and the table, because both are created as its
        // children.
        createWizardPageContainer(parent);
        createPaintListenerForWizardPageContainer();
        createInputText();
        hookInputTextListeners();
        createExpertsTable();

        setControl(container);

        // Validates once at creation: experts is still empty, so the page starts incomplete and
        // the error decoration shows the empty-value message.
        computePageComplete();
    }

    private void createWizardPageContainer(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        container.setLayout(layout);
    }

    private void createPaintListenerForWizardPageContainer() {
        PaintListener listener = new PaintListener() {

            @Override
            public void paintControl(PaintEvent e) {
                // Runs on every repaint of the container, so the shell is forced back to WIDTH by
                // HEIGHT whenever it is resized while this page is shown.
                if (inValidShell()) {
                    setSize();
                }
            }
        };
        container.addPaintListener(listener);
    }

    /**
     * In some cases this code is executed when the shell is still not created. We
     * call this method to avoid this fact.
     *
     * @return whether the shell size is available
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
        // Only calls setSize when the size differs; this avoids a needless resize on each paint.
        if ((currentSize.x != WIDTH) || (currentSize.y != HEIGHT)) {
            getShell().setSize(WIDTH, HEIGHT);
        }
    }

    private void createInputText() {
        inputText = new Text(container, SWT.BORDER | SWT.SINGLE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = HORIZONTAL_INDENT;
        inputText.setLayoutData(gd);

        // Create and configure the field decorators
        inputTextDecorator = createTextControlDecorator(inputText);
    }

    private static ControlDecoration createTextControlDecorator(Text text) {
        ControlDecoration controlDecoration = new ControlDecoration(text, SWT.LEFT | SWT.TOP);
        FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault()
                .getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
        controlDecoration.setImage(fieldDecoration.getImage());

        return controlDecoration;
    }

    private void hookInputTextListeners() {
        ModifyListener modifyListener = new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                extractExperts();
                computePageComplete();
            }

        };

        KeyAdapter keyListener = new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                CreateWizard wizard = (CreateWizard) getWizard();
                // When the wizard requires authorization, a confirmation dialog appears before the
                // keystroke takes effect; if the user confirms, the wizard's preferences are
                // restarted first.
                if (wizard.changesMustBeAuthorized()) {
                    boolean doit = MessageDialog.openConfirm(shell, messages.Confirm,
                            messages.Change_value_fpr_will_be_deleted);
                    if (doit) {
                        wizard.restartPreferences();
                    }
                    // Setting doit to false on a key event cancels the keystroke in SWT, so a
                    // declined confirmation leaves the text unchanged and no modify event follows.
                    e.doit = doit;
                }
            }
        };
        inputText.addModifyListener(modifyListener);
        inputText.addKeyListener(keyListener);
    }

    private void extractExperts() {
        String value = inputText.getText();
        List<String> validExperts = new LinkedList<>();
        // Pieces are trimmed and blank pieces are dropped; for example " a; b;;a " gives ["a",
        // "b", "a"], and the duplicate "a" is kept here so that validation can report it.
        for (String auxValue : value.split(ELEMENTS_SEPARATOR)) {
            auxValue = auxValue.trim();
            if (!auxValue.isEmpty()) {
                validExperts.add(auxValue);
            }
        }
        experts = validExperts.toArray(new String[] {});
        // The table is rebuilt and the wizard is notified on every edit, even when the resulting
        // list is invalid.
        setTableValues();
        ((CreateWizard) getWizard()).expertsChanged(experts);
    }

    private void computePageComplete() {
        String inputTextDecoratorMessage = computeInputTextDecoratorMessage();
        setPageComplete(validate(inputTextDecoratorMessage));
    }

    private String computeInputTextDecoratorMessage() {
        // The checks run in a fixed priority and the first failure wins; for example ["a", "a"]
        // reports the duplicate and not the count, and ["a"] reports that at least MINIMUM_EXPERTS
        // values are needed. An empty string means the input is valid.
        if (emptyExperts()) {
            return messages.Empty_value;
        }
        String duplicate = findFirstDuplicateExpert();
        if (duplicate != null) {
            return MessageFormat.format(messages.is_duplicated, duplicate);
        }
        if (notEnoughtExperts()) {
            return MessageFormat.format(messages.At_least_x_values, MINIMUM_EXPERTS);
        }
        return "";
    }

    private boolean emptyExperts() {
        if (experts.length == 0) {
            return true;
        }
        return false;
    }

    /**
     * Compares every pair with equals, so matching is case-sensitive. It returns the value at the
     * lowest index that has a later match: ["a", "b", "b", "a"] returns "a", because index 0 is
     * checked first.
     */
    private String findFirstDuplicateExpert() {
        int length = experts.length;
        if (length > 1) {
            for (int i = 0; i < length - 1; i++) {
                for (int j = i + 1; j < length; j++) {
                    if (experts[i].equals(experts[j])) {
                        return experts[i];
                    }
                }
            }
            return null;
        }
        return null;
    }

    private boolean notEnoughtExperts() {
        if (experts.length < MINIMUM_EXPERTS) {
            return true;
        }
        return false;
    }

    private boolean validate(String text) {
        return validate(inputTextDecorator, text);
    }

    /**
     * Sets the description even when it is empty, then hides the decoration and returns true for
     * an empty text, or shows it and returns false otherwise.
     */
    private static boolean validate(ControlDecoration controlDecoration, String text) {
        controlDecoration.setDescriptionText(text);
        if (text.isEmpty()) {
            controlDecoration.hide();
            return true;
        }
        controlDecoration.show();
        return false;
    }

    private void createExpertsTable() {
        expertsTable = new Table(container, SWT.BORDER | SWT.FULL_SELECTION);
        expertsTable.setLinesVisible(true);
        expertsTable.setHeaderVisible(true);
        expertsTable.setFont(SWTResourceManager.getFont(messages.font, FONT_SIZE, SWT.NORMAL));
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd.horizontalIndent = HORIZONTAL_INDENT;
        gd.verticalIndent = SEPARATION_BETWEEN_INPUT_TEXT_AND_TABLE;
        expertsTable.setLayoutData(gd);

        tableColumnID = new TableColumn(expertsTable, SWT.NONE);
        tableColumnID.setWidth(ID_COLUMN_WIDTH);
        tableColumnID.setText(messages.id);

        tableColumnName = new TableColumn(expertsTable, SWT.NONE);
        tableColumnName.setWidth(NAME_COLUMN_WIDTH);
        tableColumnName.setText(messages.name);
    }

    /**
     * Clears the table and refills it from scratch, using 1-based IDs: ["x", "y"] becomes rows (1,
     * x) and (2, y). Packing the columns afterwards resizes them to their content, replacing the
     * widths set when the table was created.
     */
    private void setTableValues() {
        expertsTable.removeAll();
        for (int i = 0; i < experts.length; i++) {
            TableItem tableItem = new TableItem(expertsTable, SWT.NONE);
            String[] tableItemText = { Integer.toString(i + 1), experts[i] };
            tableItem.setText(tableItemText);
        }
        tableColumnID.pack();
        tableColumnName.pack();
    }

    /**
     * Returns the array most recently parsed from the text; each edit replaces it with a new
     * array.
     */
    public String[] getExperts() {
        return experts;
    }
}
