/*
 * Runs a JFace wizard whose pages are injected. The experts and alternatives pages are always
 * added, and the criteria, information-type and preferences pages are added only when they were
 * injected. Changes to experts or alternatives are passed on to the preferences page. After the
 * pages have collected data, getGDMP copies experts and alternatives into the injected GDMP.
 * getEntries builds a map of ';'-joined strings once and caches it.
 */
package brilato.gdmp.gui.wizard;

import brilato.fpr.FPR;
import brilato.fpr.gui.wizard.page.PreferencesWizardPage;
import brilato.gdmp.GDMP;
import brilato.gdmp.GDMPElements;
import brilato.gdmp.gui.wizard.page.AlternativesWizardPage;
import brilato.gdmp.gui.wizard.page.CriteriaWizardPage;
import brilato.gdmp.gui.wizard.page.ExpertsWizardPage;
import brilato.gdmp.gui.wizard.page.TypeOfInformationPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.jface.wizard.Wizard;

public class CreateWizard extends Wizard {

	// Constants

	private static final String ENTRY_SEPARATOR = ";";

	// Attributes

	@Inject
	private ExpertsWizardPage expertsWizardPage;
	@Inject
	private AlternativesWizardPage alternativesWizardPage;

	@Inject @Optional
	private CriteriaWizardPage criteriaWizardPage;
	@Inject @Optional
	private TypeOfInformationPage typeOfInformationPage;

	@Inject @Optional
	private PreferencesWizardPage preferencesWizardPage;

	/**
	 * Optional as well, but getGDMP dereferences it without a check, so that method needs a GDMP
	 * to be present.
	 */
	@Inject @Optional
	private GDMP gdmp;

	/**
	 * Null until getEntries builds it the first time. It is not rebuilt when the pages change
	 * later.
	 */
	private Map<String, String> entries;

	// Constructor

	@Inject
	public CreateWizard() {
		entries = null;
	}

	// Public Methods

	public void addPages() {
		// The order of the addPage calls sets the order of the pages, and the optional pages
		// always come after experts and alternatives.
		addPage(expertsWizardPage);
		addPage(alternativesWizardPage);
		if (criteriaWizardPage != null)
			addPage(criteriaWizardPage);
		if (typeOfInformationPage != null)
			addPage(typeOfInformationPage);
		if (preferencesWizardPage != null)
			addPage(preferencesWizardPage);
	}

	/**
	 * Does no work of its own. The data stays in the pages and is read through this class's
	 * getters.
	 */
	public boolean performFinish() {

		return true;
	}

	public String[] getAlternatives() {
		return alternativesWizardPage.getAlternatives();
	}

	public String[] getExperts() {
		return expertsWizardPage.getExperts();
	}

	public void alternativesChanged(String[] alternatives) {
		if (preferencesWizardPage != null)
			preferencesWizardPage.setAlternatives(alternatives);
	}

	public void expertsChanged(String[] experts) {
		if (preferencesWizardPage != null)
			preferencesWizardPage.setExperts(experts);
	}

	/**
	 * Needs the preferences page to be present, since the field is used with no null check.
	 */
	public Map<String, FPR> getPreferences() {
		return preferencesWizardPage.getPreferences();
	}

	/**
	 * Returns true only when the preferences page exists and reports itself complete.
	 */
	public boolean changesMustBeAuthorized() {
		return preferencesWizardPage != null && preferencesWizardPage.isPageComplete();
	}

	/** The GDMP holding the pages' experts and alternatives (criteria and structure are set by their pages). */
	public GDMP getGDMP() {
		// new ArrayList copies the fixed-size list from Arrays.asList, so the GDMP receives a list
		// it can change.
		gdmp.set(GDMPElements.experts.name(), new ArrayList<>(Arrays.asList(getExperts())));
		gdmp.set(GDMPElements.alternatives.name(), new ArrayList<>(Arrays.asList(getAlternatives())));
		return gdmp;
	}

	/**
	 * Experts and alternatives are pushed before restart so that the page restarts with current
	 * values. This needs the preferences page to be present.
	 */
	public void restartPreferences() {
		preferencesWizardPage.setAlternatives(alternativesWizardPage
				.getAlternatives());
		preferencesWizardPage.setExperts(expertsWizardPage.getExperts());
		preferencesWizardPage.restart();
	}

	public Map<String, String> getEntries() {
		// Returns the cached map. Only the first call builds it.
		if (entries != null) {
			return entries;
		}

		generateEntries();
		return entries;
	}

	// Private/Protected Methods

	private void generateEntries() {
		entries = new HashMap<>();
		readExperts();
		readAlternatives();
		readPreferences();
	}

	private void readExperts() {
		entries.put(GDMPElements.experts.toString(),
				joinElements(getExperts()));
	}

	/**
	 * Puts the separator before every element except the first. For example, {"a","b","c"} gives
	 * "a;b;c", one element gives that element alone, and an empty array gives "".
	 */
	private static String joinElements(String[] elements) {
		StringBuilder result = new StringBuilder();

		for (int element = 0; element < elements.length; element++) {
			if (element > 0) {
				result.append(ENTRY_SEPARATOR);
			}
			result.append(elements[element]);
		}

		return result.toString();
	}

	private void readAlternatives() {
		entries.put(GDMPElements.alternatives.toString(),
				joinElements(getAlternatives()));
	}

	private void readPreferences() {
		entries.put(GDMPElements.preferences.toString(),
				joinElements(getOrderedPreferences()));
	}

	private String[] getOrderedPreferences() {
		List<String> result = new LinkedList<>();

		Map<String, FPR> preferences = getPreferences();

		// Follows the order of getExperts, so the joined preferences line up with the joined
		// experts entry. Each expert needs an entry in the map, because toString is called on the
		// result of get.
		for (String expert : getExperts()) {
			result.add(preferences.get(expert).toString());
		}

		return result.toArray(new String[0]);
	}

}
