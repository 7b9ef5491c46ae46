/*
 * Keeps the open GDMPs by file and one selected GDMP with a selected expert, criterion,
 * alternative and domain, mirroring each in the application context and announcing each change
 * through the event broker. Preferences live in one flat, expert-major list, so the structure of
 * expert e on criterion c sits at e × criteria + c; add and remove keep that layout. Every edit
 * marks the GDMP changed and save clears the mark.
 */
package brilato.gdmp.service;

import brilato.domain.Domain;
import brilato.gdmp.GDMP;
import brilato.gdmp.GDMPElements;
import brilato.structure.Structure;
import brilato.structure.service.IStructureService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.workbench.UIEvents;

public class GDMPService implements IGDMPService {

	private static final String SELECTION = "GDMP/SELECTION";
	private static final String UPDATED = "GDMP/UPDATED/";

	private final Map<String, GDMP> problems = new LinkedHashMap<>();
	private GDMP selection;
	private String selectedExpert;
	private String selectedCriterion;
	private String selectedAlternative;
	private Domain selectedDomain;

	@Inject
	private IEclipseContext context;

	@Inject
	private IEventBroker eventBroker;

	@Inject
	private IStructureService structureService;

	private void post(String topic) {
		// The event data is a map whose GDMP key holds the topic; the second post asks the
		// workbench to recheck every handler's enablement.
		eventBroker.post(topic, Map.of("GDMP", topic));
		eventBroker.post(UIEvents.REQUEST_ENABLEMENT_UPDATE_TOPIC, UIEvents.ALL_ELEMENT_ID);
	}

	@Override
	public GDMP getSelection() {
		return selection;
	}

	@Override
	public void setSelection(GDMP gdmp) {
		if (gdmp != null) {
			// Registers by file without replacing a GDMP already open from that file.
			problems.putIfAbsent(gdmp.getFile(), gdmp);
		}
		if (gdmp != selection) {
			selection = gdmp;
			// Sub-selections belong to the old GDMP, so they are cleared first; each clear posts
			// only if something was selected.
			setSelectedExpert(null);
			setSelectedCriterion(null);
			setSelectedAlternative(null);
			setSelectedDomain(null);
			context.set(GDMP.class, gdmp);
			post(SELECTION);
		}
	}

	@Override
	public String getSelectedExpert() {
		return selectedExpert;
	}

	@Override
	public String getSelectedCriterion() {
		return selectedCriterion;
	}

	@Override
	public String getSelectedAlternative() {
		return selectedAlternative;
	}

	@Override
	public void setSelectedExpert(String expert) {
		if (!Objects.equals(expert, selectedExpert)) {
			selectedExpert = expert;
			select("SELECTED_EXPERT", expert, GDMPElements.experts);
		}
	}

	@Override
	public void setSelectedCriterion(String criterion) {
		if (!Objects.equals(criterion, selectedCriterion)) {
			selectedCriterion = criterion;
			select("SELECTED_CRITERION", criterion, GDMPElements.criteria);
		}
	}

	@Override
	public void setSelectedAlternative(String alternative) {
		if (!Objects.equals(alternative, selectedAlternative)) {
			selectedAlternative = alternative;
			select("SELECTED_ALTERNATIVE", alternative, GDMPElements.alternatives);
		}
	}

	@Override
	public void setSelectedDomain(Domain domain) {
		if (!Objects.equals(domain, selectedDomain)) {
			selectedDomain = domain;
			select("SELECTED_DOMAIN", domain, GDMPElements.domains);
		}
	}

	private void select(String variable, Object element, GDMPElements field) {
		context.set(variable, element);
		post(SELECTION + "/" + field);
	}

	@Override
	public Map<String, GDMP> getProblems() {
		return problems;
	}

	@Override
	public GDMP open(GDMP gdmp) {
		// A second open of the same file returns the GDMP already open, and the argument is
		// dropped.
		GDMP open = problems.computeIfAbsent(gdmp.getFile(), file -> gdmp);
		if (open.getPreferences().isEmpty()) {
			// A GDMP with no preferences gets one structure per expert and criterion, so 3 experts
			// and 2 criteria give 6.
			for (int i = 0; i < open.getExperts().size() * open.getCriteria().size(); i++) {
				open.getPreferences().add(createStructure(open));
			}
		}
		if (open == selection) {
			selection = null; // shown again where its editor was closed, with nothing selected
		}
		setSelection(open);
		return open;
	}

	private Structure createStructure(GDMP gdmp) {
		return structureService.createStructure(gdmp.getStructure(), gdmp.getAlternatives().size());
	}

	@Override
	public GDMP read(String file) throws IOException {
		return GDMP.read(file, structureService);
	}

	@Override
	public boolean save(GDMP gdmp) {
		// On a write failure the changes mark stays set and nothing is posted.
		try {
			gdmp.write();
		} catch (IOException e) {
			return false;
		}
		gdmp.setChanges(false);
		post("GDMP/SAVED");
		return true;
	}

	@Override
	public boolean saveAll(List<GDMP> gdmps) {
		// reduce consumes every element, so each GDMP is written even after one fails; an empty
		// list gives true.
		return gdmps.stream().map(this::save).reduce(true, Boolean::logicalAnd);
	}

	@Override
	public void notifyModifyExpertPreferences(GDMP gdmp, String expert) {
		updated(gdmp, GDMPElements.preferences.name());
	}

	@Override
	public void setDomainPreference(Domain domain, Structure structure, int row, int col) {
		// Cells are addressed as {row, col}; a structure type that takes no domains throws
		// UnsupportedOperationException here.
		structure.setDomain(new Object[] { row, col }, domain);
		notifyModifyExpertPreferences(selection, selectedExpert);
	}

	private void updated(GDMP gdmp, String field) {
		gdmp.setChanges(true);
		post(UPDATED + field);
		// Changing experts, criteria, alternatives or domains also changes the structures, so
		// preferences listeners are told too.
		if (!GDMPElements.preferences.name().equals(field)) {
			post(UPDATED + GDMPElements.preferences);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean add(String field, String element) {
		// Works on a copy and stores it back with set after the structures are adjusted; a
		// duplicate element returns false with nothing changed.
		List<String> list = new ArrayList<>((List<String>) selection.get(field));
		if (list.contains(element)) {
			return false;
		}
		List<Structure> preferences = selection.getPreferences();
		int criteria = selection.getCriteria().size();
		switch (GDMPElements.valueOf(field)) {
		case experts:
			// A new expert's block goes at the end: one structure per criterion.
			for (int criterion = 0; criterion < criteria; criterion++) {
				preferences.add(createStructure(selection));
			}
			break;
		case criteria:
			// Inserts at the end of each expert's block, last expert first so earlier inserts do
			// not shift later positions: with 2 experts and 2 criteria, positions 4 then 2 give
			// e0c0, e0c1, new, e1c0, e1c1, new.
			for (int expert = selection.getExperts().size() - 1; expert >= 0; expert--) {
				preferences.add((expert + 1) * criteria, createStructure(selection));
			}
			break;
		case alternatives:
			preferences.forEach(Structure::addAlternative);
			break;
		default:
			throw new IllegalArgumentException(field);
		}
		list.add(element);
		selection.set(field, list);
		updated(selection, field);
		return true;
	}

	@Override
	public boolean addDomain(Domain domain) {
		// A domain whose ID is already present is refused.
		if (selection.getDomain(domain.getId()) != null) {
			return false;
		}
		List<Domain> domains = new ArrayList<>(selection.getDomains());
		domains.add(domain);
		selection.set(GDMPElements.domains.name(), domains);
		updated(selection, GDMPElements.domains.name());
		return true;
	}

	@Override
	public boolean remove(String field, Object element) {
		List<?> list = new ArrayList<>(selection.get(field));
		int index = list.indexOf(element);
		if (index < 0) {
			return false;
		}
		List<Structure> preferences = selection.getPreferences();
		int criteria = selection.getCriteria().size();
		switch (GDMPElements.valueOf(field)) {
		case experts:
			// Drops the expert's whole block: with 3 criteria, expert 1 loses positions 3 to 5.
			preferences.subList(index * criteria, (index + 1) * criteria).clear();
			setSelectedExpert(null);
			break;
		case criteria:
			// Removes position e × criteria + index for each expert, last first so the positions
			// still to remove stay valid: with 2 experts, 3 criteria and index 1 it removes 4,
			// then 1.
			for (int expert = selection.getExperts().size() - 1; expert >= 0; expert--) {
				preferences.remove(expert * criteria + index);
			}
			setSelectedCriterion(null);
			break;
		case alternatives:
			preferences.forEach(structure -> structure.removeAlternative(index));
			setSelectedAlternative(null);
			break;
		case domains:
			preferences.forEach(structure -> structure.removeDomain((Domain) element));
			setSelectedDomain(null);
			break;
		default:
			throw new IllegalArgumentException(field);
		}
		list.remove(index);
		selection.set(field, list);
		updated(selection, field);
		return true;
	}
}
