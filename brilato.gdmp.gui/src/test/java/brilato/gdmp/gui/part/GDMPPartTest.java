package brilato.gdmp.gui.part;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.fpr.FPR;
import brilato.gdmp.GDMP;
import brilato.gdmp.gui.TestWorkbench;
import brilato.gdmp.gui.command.SaveAllGDMP;
import brilato.gdmp.gui.command.SaveGDMP;
import brilato.gdmp.gui.composite.PreferencesComposite;
import brilato.gdmp.service.IGDMPService;
import brilato.structure.service.StructureService;

import de.kupzog.ktable.KTable;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.MDirtyable;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GDMPPartTest {

	@TempDir
	Path folder;

	private final TestWorkbench workbench = new TestWorkbench();
	private final IGDMPService gdmpService = workbench.context.get(IGDMPService.class);
	private final MPart part = MBasicFactory.INSTANCE.createPart();
	private GDMPPart editor;

	@AfterEach
	void dispose() {
		workbench.dispose();
	}

	private GDMP open(String file) {
		GDMP gdmp = new GDMP();
		gdmp.set("experts", new ArrayList<>(List.of("Ann", "Bob")));
		gdmp.set("alternatives", new ArrayList<>(List.of("x", "y", "z")));
		gdmp.setCriteria(new ArrayList<>(List.of("price")));
		gdmp.setStructure(FPR.ID);
		gdmp.setFile(folder.resolve(file).toString());
		gdmpService.save(gdmpService.open(gdmp));
		return gdmp;
	}

	/** Shows the selected GDMP in its editor, as the part stack does. */
	private void showEditor() {
		IEclipseContext partContext = workbench.context.createChild();
		partContext.set(Composite.class, new Composite(workbench.shell, SWT.NONE));
		partContext.set(MDirtyable.class, part);
		editor = ContextInjectionFactory.make(GDMPPart.class, partContext);
	}

	/** Enters a value of Bob's FPR on price in the editor's matrix. */
	private void enterValue(String value) {
		gdmpService.setSelectedExpert("Bob");
		gdmpService.setSelectedCriterion("price");
		KTable matrix = (KTable) PreferencesComposite.getCompositeToShow().getDomainComposite().getChildren()[1];
		matrix.getModel().setContentAt(2, 1, value);
	}

	private double savedValue(GDMP gdmp) throws IOException {
		return GDMP.read(gdmp.getFile(), new StructureService()).getPreference("Bob", "price").getValue(0, 1);
	}

	@Test
	void saveWritesTheChangedGDMPAndClearsItsDirtyMark() throws IOException {
		GDMP gdmp = open("a.gdmp");
		showEditor();
		assertFalse(part.isDirty());
		assertFalse(workbench.canExecute(SaveGDMP.ID));
		enterValue("0.6");
		assertTrue(part.isDirty());
		assertTrue(workbench.canExecute(SaveGDMP.ID));
		workbench.execute(SaveGDMP.ID, null);
		assertFalse(part.isDirty());
		assertFalse(workbench.canExecute(SaveGDMP.ID));
		assertEquals(0.6, savedValue(gdmp));
	}

	@Test
	void saveAllWritesEveryChangedGDMP() {
		GDMP first = open("a.gdmp");
		GDMP second = open("b.gdmp");
		gdmpService.notifyModifyExpertPreferences(first, "Ann");
		gdmpService.notifyModifyExpertPreferences(second, "Ann");
		assertTrue(workbench.canExecute(SaveAllGDMP.ID));
		workbench.execute(SaveAllGDMP.ID, null);
		assertFalse(first.hasChanges());
		assertFalse(second.hasChanges());
		assertFalse(workbench.canExecute(SaveAllGDMP.ID));
	}

	@Test
	void closingAChangedEditorSavesItWithTheSaveCommand() throws IOException {
		GDMP gdmp = open("a.gdmp");
		showEditor();
		enterValue("0.25");
		editor.save();
		assertFalse(part.isDirty());
		assertFalse(gdmp.hasChanges());
		assertEquals(0.25, savedValue(gdmp));
	}
}
