/*
 * Shows one labelled text field per expert and, on every edit, parses that text into an FPR sized
 * to the current alternatives, keeping it only if parsing succeeds. The page is complete only when
 * there is at least one expert and every expert has a parsed relation. Setting the experts or the
 * alternatives calls restart, as building the control does, and restart drops every parsed
 * relation. Before createControl there is no container, so restart only resets the state, and
 * createControl then builds the fields.
 */
package brilato.fpr.gui.wizard.page;

import brilato.fpr.FPR;
import brilato.gdmp.gui.l10n.Messages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/** The page of the older creation wizard where each expert's FPR is entered in its text form. */
public class PreferencesWizardPage extends WizardPage {

	private String[] experts = {};
	private String[] alternatives = {};
	/**
	 * Keyed by expert name. A key is present only while that expert's text last parsed.
	 */
	private final Map<String, FPR> preferences = new HashMap<>();
	private Composite container;

	@Inject
	@Translation
	private Messages messages;

	@Inject
	public PreferencesWizardPage() {
		super("");
		setPageComplete(false);
	}

	@PostConstruct
	public void configWizardPage() {
		setTitle(messages.preferences_wizard_page_title);
		setDescription(messages.preferences_wizard_page_description);
	}

	@Override
	public void createControl(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(container);
		setControl(container);
		restart();
	}

	public void setExperts(String[] experts) {
		this.experts = experts;
		restart();
	}

	public void setAlternatives(String[] alternatives) {
		this.alternatives = alternatives;
		restart();
	}

	/** Forgets the preferences entered and asks them again for the current experts and alternatives. */
	public void restart() {
		preferences.clear();
		setPageComplete(false);
		if (container == null) {
			return;
		}
		// The old fields are disposed first, otherwise the two-column grid would keep rows for the
		// previous experts.
		for (Control control : container.getChildren()) {
			control.dispose();
		}
		for (String expert : experts) {
			new Label(container, SWT.NONE).setText(expert);
			Text text = new Text(container, SWT.BORDER);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(text);
			// expert and text are captured per iteration, so each field updates only its own
			// entry.
			text.addModifyListener(e -> read(expert, text.getText()));
		}
		container.layout();
	}

	private void read(String expert, String text) {
		FPR fpr = new FPR(alternatives.length);
		try {
			// The text is parsed with no domains, so only plain values can be read here.
			fpr.read(text.trim(), List.of());
			preferences.put(expert, fpr);
		} catch (IllegalArgumentException e) {
			// A text that fails to parse removes the expert's earlier relation, so a half-typed
			// edit no longer counts.
			preferences.remove(expert);
		}
		// With 3 experts and 2 parsed relations, the page stays incomplete.
		setPageComplete(experts.length > 0 && preferences.size() == experts.length);
	}

	public Map<String, FPR> getPreferences() {
		return preferences;
	}
}
