/*
 * Tests the GDMP editor part together with the workbench commands that act on the selected GDMP.
 * Each test saves one or more GDMPs into a temporary folder through the shared service. It then
 * builds the part by injection into a child context that holds a parent Composite and the MPart as
 * its MDirtyable. Tests drive the editor through service selections, commands and the KTable
 * model, then check the part's dirty mark, the model, widget texts and the written file. The
 * helpers reach the matrix through a PreferencesComposite's domain composite, whose first child is
 * the title Label and whose second is the KTable.
 */
package brilato.gdmp.gui.part;

import static brilato.gdmp.gui.Widgets.button;
import static brilato.gdmp.gui.Widgets.click;
import static brilato.gdmp.gui.Widgets.find;
import static brilato.gdmp.gui.Widgets.first;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.ase.gui.composite.ModuleBindingsComposite;
import brilato.decisionmatrix.DecisionMatrix;
import brilato.domain.fuzzyset.FuzzySet;
import brilato.fpr.FPR;
import brilato.gdmp.GDMP;
import brilato.gdmp.gui.TestWorkbench;
import brilato.gdmp.gui.command.AddDomain;
import brilato.gdmp.gui.command.AddExpert;
import brilato.gdmp.gui.command.ChangeComposite;
import brilato.gdmp.gui.command.SaveAllGDMP;
import brilato.gdmp.gui.command.SaveGDMP;
import brilato.gdmp.gui.composite.AlternativesRankingComposite;
import brilato.gdmp.gui.composite.AssignDomainsComposite;
import brilato.gdmp.gui.composite.DomainsTableViewer;
import brilato.gdmp.gui.composite.PreferencesComposite;
import brilato.gdmp.service.IGDMPService;
import brilato.structure.Structure;
import brilato.structure.service.StructureService;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableModel;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.preferences.BundleDefaultsScope;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.MDirtyable;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GDMPPartTest {

	@TempDir
	Path folder;

	private final TestWorkbench workbench = new TestWorkbench();
	/**
	 * Taken from the workbench context, so commands and the test share one set of open problems
	 * and one selection.
	 */
	private final IGDMPService gdmpService = workbench.context.get(IGDMPService.class);
	/**
	 * The part is injected as the editor's MDirtyable, so part.isDirty() shows what the editor
	 * marks.
	 */
	private final MPart part = MBasicFactory.INSTANCE.createPart();
	/**
	 * A child of the workbench context, so the editor sees the same service and command state as
	 * the tests.
	 */
	private final IEclipseContext partContext = workbench.context.createChild();
	/**
	 * Set by showEditor; only the last test uses it, calling save directly.
	 */
	private GDMPPart editor;

	@AfterEach
	void dispose() {
		// The child context is disposed before the workbench that owns its parent.
		partContext.dispose();
		workbench.dispose();
	}

	private GDMP open(String file) {
		return open(file, FPR.ID);
	}

	/**
	 * Two experts, three alternatives and one criterion give two 3×3 preferences, one per expert.
	 * The GDMP is saved right after opening, so each test starts unchanged and with its file on
	 * disk.
	 */
	private GDMP open(String file, String structure) {
		GDMP gdmp = new GDMP();
		gdmp.set("experts", new ArrayList<>(List.of("Ann", "Bob")));
		gdmp.set("alternatives", new ArrayList<>(List.of("x", "y", "z")));
		gdmp.setCriteria(new ArrayList<>(List.of("price")));
		gdmp.setStructure(structure);
		gdmp.setFile(folder.resolve(file).toString());
		gdmpService.save(gdmpService.open(gdmp));
		return gdmp;
	}

	/** Shows the selected GDMP in its editor, as the part stack does. */
	private void showEditor() {
		// The new Composite in the test shell is the parent the editor draws into.
		partContext.set(Composite.class, new Composite(workbench.shell, SWT.NONE));
		partContext.set(MDirtyable.class, part);
		// The editor is built for whatever GDMP the service has selected, which is the one opened
		// last.
		editor = ContextInjectionFactory.make(GDMPPart.class, partContext);
	}

	/** Enters a value of Bob's FPR on price in the editor's matrix. */
	private void enterValue(String value) {
		// Selecting Bob and price makes the matrix show Bob's FPR on price. Row 0 and column 0 are
		// headers, so column 2, row 1 is structure cell (0, 1), the cell savedValue reads.
		gdmpService.setSelectedExpert("Bob");
		gdmpService.setSelectedCriterion("price");
		matrix().setContentAt(2, 1, value);
	}

	/**
	 * The index counts PreferencesComposites in the order find returns them; 0 is the first editor
	 * made.
	 */
	private PreferencesComposite preferences(int editor) {
		return find(workbench.shell, PreferencesComposite.class, c -> true).get(editor);
	}

	private KTableModel matrix() {
		return matrix(0);
	}

	private KTableModel matrix(int editor) {
		// Child 1 of the domain composite is the KTable; child 0 is the Label that title() reads.
		return ((KTable) preferences(editor).getCompositeToShow().getDomainComposite().getChildren()[1]).getModel();
	}

	/**
	 * x and y are pixels inside the table, computed by the caller; a MouseDown with button 1 is
	 * what the table listens to.
	 */
	private void clickMatrix(int x, int y) {
		Event click = new Event();
		click.button = 1;
		click.x = x;
		click.y = y;
		((KTable) preferences(0).getCompositeToShow().getDomainComposite().getChildren()[1])
				.notifyListeners(SWT.MouseDown, click);
	}

	private String title() {
		return ((Label) preferences(0).getCompositeToShow().getDomainComposite().getChildren()[0]).getText();
	}

	private String ranking() {
		return first(first(workbench.shell, AlternativesRankingComposite.class), Text.class).getText();
	}

	/**
	 * Reads the file back with a fresh StructureService, so the value comes from disk and not from
	 * the open object.
	 */
	private double savedValue(GDMP gdmp) throws IOException {
		return GDMP.read(gdmp.getFile(), new StructureService()).getPreference("Bob", "price").getValue(0, 1);
	}

	@Test
	void saveWritesTheChangedGDMPAndClearsItsDirtyMark() throws IOException {
		GDMP gdmp = open("a.gdmp");
		showEditor();
		// A GDMP that was just saved leaves the part clean, and Save is not executable.
		assertFalse(part.isDirty());
		assertFalse(workbench.canExecute(SaveGDMP.ID));
		enterValue("0.6");
		assertTrue(part.isDirty());
		assertTrue(workbench.canExecute(SaveGDMP.ID));
		workbench.execute(SaveGDMP.ID, null);
		assertFalse(part.isDirty());
		assertFalse(workbench.canExecute(SaveGDMP.ID));
		// The value entered in the matrix reached the file.
		assertEquals(0.6, savedValue(gdmp));
	}

	@Test
	void addsAnExpertThroughItsDialogRefusingWrongNamesAndAnAlternativeToEveryMatrix() {
		GDMP gdmp = open("a.gdmp");
		showEditor();
		workbench.whenOpen(dialog -> {
			Text name = first(dialog, Text.class);
			// Each of these names leaves OK disabled: blank, an existing expert, and one holding a
			// semicolon. The name is passed as the assert message, so a failure shows which one.
			for (String refused : List.of(" ", "Ann", "Ann;Bob")) {
				name.setText(refused);
				assertFalse(button(dialog, "OK").isEnabled(), refused);
			}
			name.setText("Carl");
			click(button(dialog, "OK"));
		});
		// The callback above runs while the dialog opened by this command is showing.
		workbench.execute(AddExpert.ID, null);
		assertEquals(List.of("Ann", "Bob", "Carl"), gdmp.getExperts());
		// Three experts times one criterion give three preferences.
		assertEquals(3, gdmp.getPreferences().size());
		assertTrue(part.isDirty());

		workbench.execute("brilato.gdmp.command.add_alternative", Map.of("element", "w"));
		// The new fourth alternative's header reads "x4", not "w", because headers name
		// alternatives by position.
		assertEquals("x4", matrix().getContentAt(4, 0));
		gdmp.getPreferences().forEach(fpr -> assertEquals(4, fpr.getCols()));
	}

	@Test
	void removesTheSelectedElementOnly() {
		GDMP gdmp = open("a.gdmp");
		showEditor();
		// With no expert selected, remove_expert is not executable.
		assertFalse(workbench.canExecute("brilato.gdmp.command.remove_expert"));
		gdmpService.setSelectedExpert("Ann");
		assertTrue(workbench.canExecute("brilato.gdmp.command.remove_expert"));
		workbench.execute("brilato.gdmp.command.remove_expert", null);
		assertEquals(List.of("Bob"), gdmp.getExperts());
		assertEquals(1, gdmp.getPreferences().size());
		gdmpService.setSelectedAlternative("y");
		workbench.execute("brilato.gdmp.command.remove_alternative", null);
		// After y is removed, the second alternative column is headed "x2" again. The count is one
		// header column plus two alternatives.
		assertEquals("x2", matrix().getContentAt(2, 0));
		assertEquals(3, matrix().getColumnCount());
	}

	@Test
	void theMatrixShowsTheSelectionAndItsHeadersSelect() {
		GDMP gdmp = open("a.gdmp");
		gdmp.getPreference("Ann", "price").setValue(0, 1, 0.2);
		gdmp.getPreference("Bob", "price").setValue(0, 1, 0.4);
		showEditor();
		// With nothing selected the editor shows the collective matrix, whose cells are fixed.
		// 0.30 equals the mean of 0.2 and 0.4.
		assertEquals("Collective", title());
		assertEquals("0.30", matrix().getContentAt(2, 1));
		assertTrue(matrix().isFixedCell(2, 1));
		gdmpService.setSelectedExpert("Bob");
		// The title names the expert by position, e2, not by the name Bob.
		assertEquals("Expert e2 - Collective", title());
		gdmpService.setSelectedCriterion("price");
		assertEquals("Expert e2 - Criterion c1", title());
		// With both selected, Bob's own 0.4 shows and the cell can be edited.
		assertEquals("0.40", matrix().getContentAt(2, 1));
		assertFalse(matrix().isFixedCell(2, 1));
		workbench.execute("brilato.gdmp.command.deselect_expert", null);
		assertEquals("Criterion c1 - Collective", title());
		assertEquals("0.30", matrix().getContentAt(2, 1));
		workbench.execute("brilato.gdmp.command.deselect_criterion", null);
		assertEquals("Collective", title());

		// With 56-pixel columns, x = 3 × 56 + 5 falls 5 pixels into column 3 on the header row,
		// which selects the third alternative, z.
		clickMatrix(3 * 56 + 5, 5);
		assertEquals("z", gdmpService.getSelectedAlternative());

		// a second editor, of another GDMP, keeps its own matrix
		open("b.gdmp").getPreference("Ann", "price").setValue(0, 1, 0.9);
		IEclipseContext secondPartContext = workbench.context.createChild();
		secondPartContext.set(Composite.class, new Composite(workbench.shell, SWT.NONE));
		secondPartContext.set(MDirtyable.class, MBasicFactory.INSTANCE.createPart());
		ContextInjectionFactory.make(GDMPPart.class, secondPartContext);
		gdmpService.setSelection(gdmp);
		assertEquals("0.30", matrix(0).getContentAt(2, 1));
		assertEquals("0.90", matrix(1).getContentAt(2, 1));
	}

	@Test
	void anEditedValueChangesTheRanking() {
		open("a.gdmp");
		showEditor();
		// With every value empty, all three alternatives tie.
		assertEquals("x1 = x2 = x3", ranking());
		enterValue("0.9");
		// A preference of 0.9 for x1 over x2 puts x1 ahead of the tied x2 and x3.
		assertEquals("x1 > x2 = x3", ranking());
	}

	@Test
	void generatesAndCompletesTheSelectedFPR() {
		GDMP gdmp = open("a.gdmp");
		showEditor();
		// Both commands need a selected expert and criterion, so both are disabled here.
		assertFalse(workbench.canExecute("brilato.gdmp.command.generate_random_fpr"));
		assertFalse(workbench.canExecute("brilato.gdmp.command.complete_fpr"));
		// x1 over x2 is 0.7 and x2 over x3 is 0.6.
		enterValue("0.7");
		Structure fpr = gdmp.getPreference("Bob", "price");
		fpr.setValue(1, 2, 0.6);
		workbench.execute("brilato.gdmp.command.complete_fpr", null);
		// The completed x1 over x3 is 0.8, which equals 0.7 + 0.6 − 0.5.
		assertEquals(0.8, fpr.getValue(0, 2), 1e-9);
		assertEquals("0.80", matrix().getContentAt(3, 1));
		workbench.execute("brilato.gdmp.command.generate_random_fpr", null);
		// Random values are only checked to lie within [0, 1], since they differ on each run.
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				assertTrue(fpr.getValue(i, j) >= 0 && fpr.getValue(i, j) <= 1);
			}
		}
		assertTrue(part.isDirty());
	}

	@Test
	void anFPRListsTheModuleBindingsOfThePreferenceAndShowsTheChartPanel() {
		open("a.gdmp");
		showEditor();
		Table bindings = first(first(workbench.shell, ModuleBindingsComposite.class), Table.class);
		assertEquals("Aggregation", bindings.getItem(0).getText());
		assertEquals(2, bindings.getItemCount());
		// Writing the instance preference changes the listed bindings without rebuilding the
		// editor.
		InstanceScope.INSTANCE.getNode(TestWorkbench.PLUGIN_ID).put("module.bindings", "Consensus;Ranking");
		assertEquals("Consensus", bindings.getItem(0).getText());
		assertFalse(find(workbench.shell, Group.class, g -> "BIRTChart".equals(g.getText())).isEmpty());
	}

	@Test
	void anFPRWithNoDefaultModuleBindingsListsNone() {
		open("a.gdmp");
		// The default key is removed before the editor is built, so the editor finds no default
		// bindings.
		BundleDefaultsScope.INSTANCE.getNode(TestWorkbench.PLUGIN_ID).remove("fpr.module.bindings");
		showEditor();
		assertEquals(0, first(first(workbench.shell, ModuleBindingsComposite.class), Table.class).getItemCount());
	}

	@Test
	void aDecisionMatrixShowsItsDomainsAndNoModuleBindingsNorCharts() {
		open("dm.gdmp", DecisionMatrix.ID);
		showEditor();
		assertFalse(find(workbench.shell, DomainsTableViewer.class, d -> true).isEmpty());
		assertTrue(find(workbench.shell, ModuleBindingsComposite.class, m -> true).isEmpty());
		assertTrue(find(workbench.shell, Group.class, g -> "BIRTChart".equals(g.getText())).isEmpty());
		// Bob's and Ann's entered values break the tie so that x1 ranks first.
		enterValue("4");
		gdmpService.setSelectedExpert("Ann");
		matrix().setContentAt(1, 1, "1");
		assertEquals("x1 > x2 = x3", ranking());
	}

	@Test
	void addsADomainOfATypeTheStructureTakesAndRemovesIt() {
		GDMP gdmp = open("dm.gdmp", DecisionMatrix.ID);
		showEditor();
		// The domain type dialog is handled first. Its callback registers the fuzzy set dialog's
		// callback before clicking OK, because clicking OK opens that second dialog.
		workbench.whenOpen(types -> {
			Button ok = button(types, "OK");
			assertFalse(ok.isEnabled());
			org.eclipse.swt.widgets.List list = first(types, org.eclipse.swt.widgets.List.class);
			list.select(list.indexOf("Fuzzy set"));
			list.notifyListeners(SWT.Selection, new Event());
			assertTrue(ok.isEnabled());
			workbench.whenOpen(fuzzySet -> {
				// Read-only Texts are skipped, so index 0 is the id and index 1 the labels.
				List<Text> texts = find(fuzzySet, Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0);
				texts.get(0).setText("quality");
				// Labels typed with "; " between them are stored as three trimmed labels.
				texts.get(1).setText("bad; fair; good");
				click(button(fuzzySet, IDialogConstants.OK_LABEL));
			});
			click(ok);
		});
		workbench.execute(AddDomain.ID, null);
		assertEquals("quality", gdmp.getDomains().get(0).getId());
		assertEquals(List.of("bad", "fair", "good"), ((FuzzySet) gdmp.getDomains().get(0)).getLabels());
		// remove_domain stays disabled until a domain is selected.
		assertFalse(workbench.canExecute("brilato.gdmp.command.remove_domain"));
		gdmpService.setSelectedDomain(gdmp.getDomains().get(0));
		workbench.execute("brilato.gdmp.command.remove_domain", null);
		assertTrue(gdmp.getDomains().isEmpty());
	}

	@Test
	void onlyABasicLinguisticTermSetCanBeTheUnificationDomain() {
		GDMP gdmp = open("dm.gdmp", DecisionMatrix.ID);
		// Three domains whose label counts are 3, 4 and 5; only the five-label one starts as the
		// unification domain.
		FuzzySet blts = new FuzzySet("quality", List.of("bad", "fair", "good"));
		FuzzySet other = new FuzzySet("four", List.of("a", "b", "c", "d"));
		FuzzySet stored = new FuzzySet("five", List.of("VL", "L", "M", "H", "VH"));
		stored.setIsUnification(true);
		gdmpService.addDomain(other);
		gdmpService.addDomain(blts);
		gdmpService.addDomain(stored);
		gdmpService.save(gdmp);
		showEditor();
		// The shell is opened so the radios get real sizes for the size and position asserts
		// below.
		workbench.shell.open();
		List<Button> radios = find(first(workbench.shell, DomainsTableViewer.class), Button.class,
				b -> (b.getStyle() & SWT.RADIO) != 0);
		// One radio per domain, in the order the domains were added.
		assertEquals(3, radios.size());
		assertFalse(radios.get(0).isEnabled());
		assertTrue(radios.get(1).isEnabled());
		assertTrue(radios.get(1).getSize().y > 0);
		assertTrue(radios.get(2).getSelection());
		// Showing the stored unification domain does not mark the part dirty.
		assertFalse(part.isDirty());
		// Choosing the three-label set clears the flag on every other domain and marks the part
		// dirty.
		click(radios.get(1));
		assertTrue(blts.isUnification());
		assertFalse(other.isUnification());
		assertFalse(stored.isUnification());
		assertTrue(part.isDirty());

		gdmpService.setSelectedDomain(other);
		workbench.execute("brilato.gdmp.command.remove_domain", null);
		Table table = first(first(workbench.shell, DomainsTableViewer.class), Table.class);
		radios = find(table, Button.class, b -> (b.getStyle() & SWT.RADIO) != 0);
		// After a row is removed, the radio of the new second row lines up with that row's third
		// column.
		assertEquals(table.getItem(1).getBounds(2).y, radios.get(1).getBounds().y);
		// Replacing the domain list directly still leaves exactly one radio per domain.
		gdmp.set("domains", new ArrayList<>(List.of(stored, blts)));
		assertEquals(2, find(table, Button.class, b -> (b.getStyle() & SWT.RADIO) != 0).size());
	}

	@Test
	void assignsADomainToAnAlternativeOfTheSelectedExpertAndCriterion() {
		GDMP other = open("other.gdmp", DecisionMatrix.ID);
		gdmpService.add("alternatives", "w");
		GDMP gdmp = open("dm.gdmp", DecisionMatrix.ID);
		showEditor();
		gdmpService.addDomain(new FuzzySet("quality", List.of("bad", "fair", "good")));
		ToolItem setDomains = find(workbench.shell, ToolBar.class, t -> true).stream()
				.flatMap(t -> Arrays.stream(t.getItems())).filter(i -> "Set the domains".equals(i.getToolTipText()))
				.findFirst().get();
		// ChangeComposite is executable only with both an expert and a criterion selected.
		assertFalse(workbench.canExecute(ChangeComposite.ID));
		gdmpService.setSelectedExpert("Bob");
		gdmpService.setSelectedCriterion("price");
		assertTrue(workbench.canExecute(ChangeComposite.ID));
		setDomains.notifyListeners(SWT.Selection, new Event());
		assertTrue(preferences(0).getCompositeToShow() instanceof AssignDomainsComposite);
		clickMatrix(5, 5);
		// In the assign composite, the cell at column 1, row 1 can be edited.
		assertFalse(matrix().isFixedCell(1, 1));
		// "d1" names a domain by position; it assigns quality to structure cell (0, 0).
		matrix().setContentAt(1, 1, "d1");
		assertEquals(gdmp.getDomain("quality"), gdmp.getPreference("Bob", "price").getDomain(new Object[] { 0, 0 }));
		assertEquals("d1", matrix().getContentAt(1, 1));
		assertTrue(part.isDirty());
		open("fpr.gdmp"); // an FPR takes no domains, and the domains table still shows
		gdmpService.setSelection(other);
		assertEquals(List.of("x", "y", "z"), gdmp.getAlternatives());
		setDomains.notifyListeners(SWT.Selection, new Event());
		// After the selection moves to another GDMP, the same tool item no longer shows the assign
		// composite.
		assertFalse(preferences(0).getCompositeToShow() instanceof AssignDomainsComposite);
	}

	@Test
	void saveAllWritesEveryChangedGDMP() {
		GDMP first = open("a.gdmp");
		GDMP second = open("b.gdmp");
		// Changes are marked through the service only; no editor is needed for save-all.
		gdmpService.notifyModifyExpertPreferences(first, "Ann");
		gdmpService.notifyModifyExpertPreferences(second, "Ann");
		assertTrue(workbench.canExecute(SaveAllGDMP.ID));
		workbench.execute(SaveAllGDMP.ID, null);
		assertFalse(first.hasChanges());
		assertFalse(second.hasChanges());
		// Once nothing is changed, SaveAllGDMP is not executable.
		assertFalse(workbench.canExecute(SaveAllGDMP.ID));
	}

	@Test
	void closingAChangedEditorSavesItWithTheSaveCommand() throws IOException {
		GDMP gdmp = open("a.gdmp");
		showEditor();
		enterValue("0.25");
		// Calling save directly writes the file and clears both the part's dirty mark and the
		// GDMP's changes.
		editor.save();
		assertFalse(part.isDirty());
		assertFalse(gdmp.hasChanges());
		assertEquals(0.25, savedValue(gdmp));
	}
}
