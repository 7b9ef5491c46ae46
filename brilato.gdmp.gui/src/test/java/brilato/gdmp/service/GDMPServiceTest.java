/*
 * Tests GDMPService on its own, built by injection into a bare context that holds a
 * RecordingEventBroker and a StructureService, so every posted topic and payload can be checked.
 * The open helper registers a GDMP with two experts, two alternatives and two criteria.
 * Preferences are kept in expert-major order, index e × criteria count + c. mark writes a value
 * into each structure that encodes its expert and criterion, so the tests can check that adds and
 * removes keep each structure with its own pair.
 */
package brilato.gdmp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.decisionmatrix.DecisionMatrix;
import brilato.domain.fuzzyset.FuzzySet;
import brilato.fpr.FPR;
import brilato.gdmp.GDMP;
import brilato.structure.Structure;
import brilato.structure.service.IStructureService;
import brilato.structure.service.StructureService;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GDMPServiceTest {

	@TempDir
	Path folder;

	private final IEclipseContext context = EclipseContextFactory.create();
	private final RecordingEventBroker events = new RecordingEventBroker();
	private IGDMPService service;

	@BeforeEach
	void createService() {
		// The broker and structure service must be in the context before make, which resolves them
		// while creating the service.
		context.set(IEventBroker.class, events);
		context.set(IStructureService.class, new StructureService());
		service = ContextInjectionFactory.make(GDMPService.class, context);
	}

	private GDMP open(String structure, String file) {
		GDMP gdmp = new GDMP();
		gdmp.set("experts", new ArrayList<>(List.of("e1", "e2")));
		gdmp.set("alternatives", new ArrayList<>(List.of("x1", "x2")));
		gdmp.setCriteria(new ArrayList<>(List.of("c1", "c2")));
		gdmp.setStructure(structure);
		gdmp.setFile(folder.resolve(file).toString());
		// open may return a different, already open GDMP when one is registered for the same file.
		return service.open(gdmp);
	}

	/** Marks each structure with its expert and criterion, to follow it through the preference list. */
	private static void mark(GDMP gdmp) {
		for (int e = 0; e < gdmp.getExperts().size(); e++) {
			for (int c = 0; c < gdmp.getCriteria().size(); c++) {
				// The value is (e + 1) × 10 + c + 1, so expert e2 on criterion c1 (e = 1, c = 0)
				// gets 21.
				gdmp.getPreferences().get(e * gdmp.getCriteria().size() + c).setValue(0, 1, (e + 1) * 10 + c + 1);
			}
		}
	}

	private static double mark(GDMP gdmp, String expert, String criterion) {
		return gdmp.getPreference(expert, criterion).getValue(0, 1);
	}

	@Test
	void opensRegistersAndSelectsAGDMPWithAStructurePerExpertAndCriterion() {
		GDMP gdmp = open(FPR.ID, "a.gdmp");
		// Two experts times two criteria give four structures.
		assertEquals(4, gdmp.getPreferences().size());
		assertSame(gdmp, service.getSelection());
		assertSame(gdmp, context.get(GDMP.class));
		assertSame(gdmp, service.getProblems().get(gdmp.getFile()));
		assertTrue(events.topics.contains("GDMP/SELECTION"));
		// The selection event's payload maps "GDMP" to the topic itself.
		assertEquals(Map.of("GDMP", "GDMP/SELECTION"), events.data.get(events.topics.indexOf("GDMP/SELECTION")));
		GDMP again = new GDMP();
		again.setFile(gdmp.getFile());
		service.setSelectedExpert("e1");
		service.setSelectedCriterion("c1");
		// A new object with an open file's path returns the open GDMP, and reopening clears the
		// selected expert and criterion.
		assertSame(gdmp, service.open(again));
		assertNull(service.getSelectedExpert());
		assertNull(context.get("SELECTED_CRITERION"));
		// The second-to-last event is a selection event.
		assertEquals("GDMP/SELECTION", events.topics.get(events.topics.size() - 2));
	}

	@Test
	void selectingSetsTheContextVariablesAndAnotherGDMPClearsThem() {
		open(FPR.ID, "a.gdmp");
		service.setSelectedExpert("e2");
		service.setSelectedCriterion("c1");
		assertEquals("e2", context.get("SELECTED_EXPERT"));
		assertEquals("c1", context.get("SELECTED_CRITERION"));
		assertTrue(events.topics.containsAll(List.of("GDMP/SELECTION/experts", "GDMP/SELECTION/criteria",
				"org/eclipse/e4/ui/renderer/requestEnablementUpdate")));
		open(FPR.ID, "b.gdmp");
		// Opening another GDMP clears both selections.
		assertNull(service.getSelectedExpert());
		assertNull(context.get("SELECTED_CRITERION"));
	}

	@Test
	void addingAndRemovingKeepsEachStructureAtExpertTimesCriteriaPlusCriterion() {
		GDMP gdmp = open(FPR.ID, "a.gdmp");
		mark(gdmp);
		assertTrue(service.add("criteria", "c3"));
		assertTrue(service.add("experts", "e3"));
		// Three experts times three criteria give nine structures; marks 21 and 12 prove that the
		// old structures moved to their new indexes.
		assertEquals(9, gdmp.getPreferences().size());
		assertEquals(21, mark(gdmp, "e2", "c1"));
		assertEquals(12, mark(gdmp, "e1", "c2"));
		// Structures created for a new expert or criterion start empty, as NaN.
		assertTrue(Double.isNaN(mark(gdmp, "e2", "c3")));
		assertTrue(Double.isNaN(mark(gdmp, "e3", "c1")));
		// A duplicate expert is refused with false.
		assertFalse(service.add("experts", "e3"));

		assertTrue(service.add("alternatives", "x3"));
		gdmp.getPreferences().forEach(s -> assertEquals(3, s.getRows()));

		service.setSelectedCriterion("c1");
		// Removing the selected criterion also clears the selection.
		assertTrue(service.remove("criteria", "c1"));
		assertNull(service.getSelectedCriterion());
		assertTrue(service.remove("experts", "e1"));
		assertEquals(List.of("e2", "e3"), gdmp.getExperts());
		// e2 and e3 times c2 and c3 give four structures, and e2 on c2 keeps its mark of 22.
		assertEquals(4, gdmp.getPreferences().size());
		assertEquals(22, mark(gdmp, "e2", "c2"));
		assertTrue(service.remove("alternatives", "x1"));
		assertEquals(2, gdmp.getPreference("e2", "c2").getCols());
		// Removing an absent expert returns false.
		assertFalse(service.remove("experts", "e1"));
		assertTrue(gdmp.hasChanges());
		assertTrue(events.topics.containsAll(List.of("GDMP/UPDATED/experts", "GDMP/UPDATED/criteria",
				"GDMP/UPDATED/alternatives", "GDMP/UPDATED/preferences")));
	}

	@Test
	void assignsAndRemovesDomainsOfTheCells() {
		GDMP gdmp = open(DecisionMatrix.ID, "dm.gdmp");
		FuzzySet quality = new FuzzySet("quality", List.of("bad", "fair", "good"));
		assertTrue(service.addDomain(quality));
		// A second domain with the same id is refused even when its labels differ.
		assertFalse(service.addDomain(new FuzzySet("quality", List.of("a", "b", "c"))));
		Structure structure = gdmp.getPreference("e1", "c2");
		service.setDomainPreference(quality, structure, 0, 1);
		assertSame(quality, structure.getDomain(new Object[] { 0, 1 }));
		assertTrue(service.remove("domains", quality));
		// Removing a domain also clears it from every cell it was assigned to.
		assertNull(structure.getDomain(new Object[] { 0, 1 }));
		assertTrue(gdmp.getDomains().isEmpty());
	}

	@Test
	void savingWritesTheFileAndClearsTheChanges() {
		GDMP gdmp = open(FPR.ID, "a.gdmp");
		service.notifyModifyExpertPreferences(gdmp, "e1");
		assertTrue(gdmp.hasChanges());
		assertTrue(service.saveAll(List.of(gdmp)));
		assertFalse(gdmp.hasChanges());
		assertTrue(folder.resolve("a.gdmp").toFile().exists());

		// The parent folder "missing" does not exist, so saving fails, returns false and leaves
		// the changes flag set.
		GDMP unwritable = open(FPR.ID, "missing/b.gdmp");
		unwritable.setChanges(true);
		assertFalse(service.save(unwritable));
		assertTrue(unwritable.hasChanges());
	}
}
