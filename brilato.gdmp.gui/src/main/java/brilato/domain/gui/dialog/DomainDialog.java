/*
 * A JFace title-area dialog where the user names a new fuzzy set and types its labels separated by
 * ';'. Every edit of either text field reruns validate, which shows at most one error and enables
 * OK only when there is none. validate also runs once the buttons exist, so OK starts disabled for
 * the empty name. Only okPressed builds the FuzzySet, from the trimmed name and the same label
 * parsing that validate checked, so getDomain returns null unless OK was pressed.
 */
package brilato.domain.gui.dialog;

import brilato.domain.Domain;
import brilato.domain.fuzzyset.FuzzySet;
import brilato.gdmp.gui.l10n.Messages;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** Defines a fuzzy set: its name, not among the GDMP's domains, and its labels. */
public class DomainDialog extends TitleAreaDialog {

	/**
	 * Used both in the prompt, through MessageFormat, and by getLabels, so the instructions and
	 * the parsing agree.
	 */
	private static final String SEPARATOR = ";";
	/** Letters, digits, spaces and -_[]: the file form of a domain keeps its other characters. */
	private static final String VALID_NAME = "[\\p{L}\\p{N} \\-_\\[\\]]+";

	private Text nameText;
	private Text labelsText;
	private FuzzySet domain;

	@Inject
	@Named("domains")
	private List<Domain> domains;

	@Inject
	@Translation
	private Messages messages;

	public DomainDialog(Shell shell) {
		super(shell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		getShell().setText(messages.create_domain);
		setTitle(messages.fuzzy_set);
		setMessage(MessageFormat.format(messages.fuzzy_set_description, SEPARATOR));
		Composite container = new Composite(area, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(container);
		nameText = createText(container, messages.name);
		labelsText = createText(container, messages.labels);
		return area;
	}

	private Text createText(Composite container, String label) {
		new Label(container, SWT.NONE).setText(label);
		Text text = new Text(container, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(text);
		text.addModifyListener(e -> validate());
		return text;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		validate();
	}

	private void validate() {
		String name = nameText.getText().trim();
		List<String> labels = getLabels();
		String error = null;
		// The order of checks decides which single error shows: characters, then a duplicate name,
		// then the labels. The name "a b" with labels "x;x" passes the first two and fails the
		// third, since 1 distinct label is fewer than 2. An empty name fails the pattern, because
		// '+' needs a character.
		if (!name.matches(VALID_NAME) || !labels.stream().allMatch(label -> label.matches(VALID_NAME))) {
			error = messages.domain_invalid_characters;
		} else if (domains.stream().anyMatch(d -> d.getId().equals(name))) {
			error = messages.domain_name_duplicated;
		} else if (labels.size() < 2 || labels.stream().distinct().count() < labels.size()) {
			error = messages.domain_labels_needed;
		}
		setErrorMessage(error);
		// The OK button does not exist yet if validate runs before the button bar is created.
		if (getButton(IDialogConstants.OK_ID) != null) {
			getButton(IDialogConstants.OK_ID).setEnabled(error == null);
		}
	}

	private List<String> getLabels() {
		// Parts are trimmed and empty ones dropped, so "a;;b; " gives [a, b].
		return Arrays.stream(labelsText.getText().split(SEPARATOR)).map(String::trim).filter(l -> !l.isEmpty())
				.collect(Collectors.toList());
	}

	@Override
	protected void okPressed() {
		domain = new FuzzySet(nameText.getText().trim(), getLabels());
		super.okPressed();
	}

	public Domain getDomain() {
		return domain;
	}
}
