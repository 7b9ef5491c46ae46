/*
 * Wizard page where the user types alternatives into one field separated by ELEMENTS_SEPARATOR.
 * Each edit splits and trims the text, drops empty pieces, rebuilds a two-column table of
 * generated ids and names, and passes the new list to the CreateWizard. Page completion is then
 * recomputed: the first failing check becomes the text of an error decoration beside the field and
 * marks the page incomplete. Each key press first asks the wizard whether changes need
 * confirmation; declining cancels the key, accepting restarts the wizard's preferences. A paint
 * listener holds the shell at a fixed 600 by 500 size.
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

public class AlternativesWizardPage extends WizardPage {

	// Constants

	// Size of the wizard page
	private static final int WIDTH = 600;
	private static final int HEIGHT = 500;

	// Indent of the widgets
	private static final int HORIZONTAL_INDENT = 2;
	private static final int SEPARATION_BETWEEN_INPUT_TEXT_AND_TABLE = 15;

	// Size of the widgets
	private static final int ID_COLUMN_WIDTH = 100;
	private static final int NAME_COLUMN_WIDTH = 100;
	private static final int FONT_SIZE = 9;

	/**
	 * Prefix of the ids in the table, so the third alternative shows as x3.
	 */
	private static final String ABBREVIATION_PREFIX = "x";

	private static final String ELEMENTS_SEPARATOR = ";";

	/**
	 * Inclusive bounds: two to ten alternatives pass, while one or eleven fail.
	 */
	private static final int MINIMUM_ALTERNATIVES = 2;
	private static final int MAXIMUM_ALTERNATIVES = 10;

	// Attributes

	private String[] alternatives;

	private Composite container;

	private ControlDecoration inputTextDecorator;
	private Text inputText;

	private Table alternativesTable;
	private TableColumn tableColumnID;
	private TableColumn tableColumnName;

	@Inject
	private Shell shell;
	@Inject @Translation
	private Messages messages;

	// Constructor

	public AlternativesWizardPage() {
		super("");
		// A non-null empty array lets the checks in computePageComplete run before anything is
		// typed.
		alternatives = new String[0];
	}

	// Public Methods

	@PostConstruct
	public void configWizardPage() {
		setTitle(messages.alternatives_wizard_page_title);
		// The separator is put into the description so the user sees which character splits the
		// values.
		setDescription(MessageFormat.format(
				messages.alternatives_wizard_page_description,
				ELEMENTS_SEPARATOR));
	}

	@Override
	public void createControl(Composite parent) {
		createWizardPageContainer(parent);
		createPaintListenerForWizardPageContainer();
		createInputText();
		hookInputTextListeners();
		createAlternativesTable();

		setControl(container);
		// Runs once at creation; because alternatives is still empty, the page starts incomplete
		// with the empty-value error shown.
		computePageComplete();
	}

	public String[] getAlternatives() {
		return alternatives;
	}

	// Private Methods

	private void createWizardPageContainer(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);

		container.setLayout(layout);
	}

	private void createPaintListenerForWizardPageContainer() {
		PaintListener listener = new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				// Resizes only when the shell reports a size.
				if (inValidShell()) {
					setSize();
				}
			}

		};

		container.addPaintListener(listener);
	}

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
		// Setting the size only when it differs keeps each repaint from resetting the shell again.
		if ((currentSize.x != WIDTH) || (currentSize.y != HEIGHT)) {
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
		// Error decoration at the top-left of the field using the standard error image from the
		// registry; its text is set later in validate.
		ControlDecoration controlDecoration = new ControlDecoration(text,
				SWT.TOP | SWT.LEFT);

		FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);

		controlDecoration.setImage(fieldDecoration.getImage());

		return controlDecoration;
	}

	private void hookInputTextListeners() {
		ModifyListener modifyListener = new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				extractAlternatives();
				computePageComplete();
			}

		};

		KeyAdapter keyListener = new KeyAdapter() {

			// Fires for every key press, including keys that do not change the text, before the
			// text changes; setting e.doit to false cancels the key, so the field keeps its value.
			public void keyPressed(KeyEvent e) {
				CreateWizard wizard = (CreateWizard) getWizard();
				// When the wizard says changes must be authorized, the user must confirm; on yes
				// the preferences are restarted before the key is let through.
				if (wizard.changesMustBeAuthorized()) {
					boolean doit = MessageDialog.openConfirm(shell,
							messages.Confirm,
							messages.Change_value_fpr_will_be_deleted);
					if (doit) {
						wizard.restartPreferences();
					}

					e.doit = doit;
				}
			}

		};

		inputText.addModifyListener(modifyListener);
		inputText.addKeyListener(keyListener);
	}

	private void extractAlternatives() {
		String value = inputText.getText();
		List<String> validAlternatives = new LinkedList<String>();

		// Example: " a ; b;;a " splits into " a ", " b", "", "a ", which gives [a, b, a]; the
		// duplicate is kept here and only reported by validation.
		for (String auxValue : value.split(ELEMENTS_SEPARATOR)) {
			auxValue = auxValue.trim();
			if (!auxValue.isEmpty()) {
				validAlternatives.add(auxValue);
			}
		}

		// The array is replaced as a whole, and the wizard is told of every edit, even when the
		// list is invalid.
		alternatives = validAlternatives.toArray(new String[0]);
		setTableValues();
		((CreateWizard) getWizard()).alternativesChanged(alternatives);
	}

	private void computePageComplete() {
		String inputTextDecoratorMessage = computeInputTextDecoratorMessage();

		setPageComplete(validate(inputTextDecoratorMessage));
	}

	private String computeInputTextDecoratorMessage() {
		// Checks run in a fixed order and only the first failure is reported: [a] gives the
		// at-least-two message, and eleven values with a repeat give the duplicate message, not
		// the too-many one.
		if (emptyAlternatives()) {
			return messages.Empty_value;
		}

		String duplicate = findFirstDuplicateAlternative();

		if (duplicate != null) {
			return MessageFormat.format(messages.is_duplicated, duplicate);
		}

		if (notEnoughtAlternatives()) {
			return MessageFormat.format(messages.At_least_x_values,
					MINIMUM_ALTERNATIVES);
		}

		if (tooManyAlternatives()) {
			return MessageFormat.format(
					messages.Not_more_than_x_alternatives,
					MAXIMUM_ALTERNATIVES);
		}

		// An empty string means valid; validate treats it as the signal to hide the decoration.
		return "";
	}

	private boolean emptyAlternatives() {
		if (alternatives.length == 0) {
			return true;
		}

		return false;
	}

	private String findFirstDuplicateAlternative() {
		// Pairwise, case-sensitive comparison that returns the lowest-index value repeated later,
		// so [b, a, b, a] returns b; lists shorter than two return null.
		int length = alternatives.length;

		if (length > 1) {
			for (int i = 0; i < length - 1; i++) {
				for (int j = i + 1; j < length; j++) {
					if (alternatives[i].equals(alternatives[j])) {
						return alternatives[i];
					}
				}
			}
		} else {
			return null;
		}

		return null;
	}

	private boolean notEnoughtAlternatives() {
		if (alternatives.length < MINIMUM_ALTERNATIVES) {
			return true;
		}

		return false;
	}

	private boolean tooManyAlternatives() {
		if (alternatives.length > MAXIMUM_ALTERNATIVES) {
			return true;
		}

		return false;
	}

	private boolean validate(String text) {
		return validate(inputTextDecorator, text);
	}

	private static boolean validate(ControlDecoration controlDecoration,
			String text) {
		// The description is set even when empty, so a stale message is cleared.
		controlDecoration.setDescriptionText(text);
		if (text.isEmpty()) {
			controlDecoration.hide();
			return true;
		}

		controlDecoration.show();
		return false;
	}

	private void createAlternativesTable() {
		alternativesTable = new Table(container, SWT.BORDER | SWT.FULL_SELECTION);
		alternativesTable.setLinesVisible(true);
		alternativesTable.setHeaderVisible(true);
		// The font name comes from the translated messages, with the size fixed at FONT_SIZE.
		alternativesTable.setFont(SWTResourceManager.getFont(messages.font,
				FONT_SIZE, SWT.NORMAL));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1,
				1);
		gd.horizontalIndent = HORIZONTAL_INDENT;
		gd.verticalIndent = SEPARATION_BETWEEN_INPUT_TEXT_AND_TABLE;
		alternativesTable.setLayoutData(gd);

		tableColumnID = new TableColumn(alternativesTable, SWT.NONE);
		tableColumnID.setWidth(ID_COLUMN_WIDTH);
		tableColumnID.setText(messages.id);
		
		tableColumnName = new TableColumn(alternativesTable, SWT.NONE);
		tableColumnName.setWidth(NAME_COLUMN_WIDTH);
		tableColumnName.setText(messages.name);
	}

	private void setTableValues() {
		// Rebuilt from scratch on each edit; ids are 1-based positions, so [a, b] shows rows x1 a
		// and x2 b.
		alternativesTable.removeAll();
		for (int i = 0; i < alternatives.length; i++) {

			TableItem tableItem = new TableItem(alternativesTable, SWT.NONE);
			String[] tableItemText = { alternativeAbbreviation(i + 1),
					alternatives[i] };
			tableItem.setText(tableItemText);
		}

		// Packing sizes the columns to their content, replacing the initial 100-pixel widths.
		tableColumnID.pack();
		tableColumnName.pack();
	}

	private static String alternativeAbbreviation(int pos) {
		return new StringBuilder(ABBREVIATION_PREFIX).append(pos).toString();
	}

}
