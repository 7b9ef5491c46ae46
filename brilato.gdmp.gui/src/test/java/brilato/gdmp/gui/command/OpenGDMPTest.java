/*
 * Opens a saved problem through the open command's dialog, by file path and then by URL, and
 * checks how the dialog refuses what cannot be read. Opening the same file a second time keeps the
 * problem already open and records one problem with it.
 */
package brilato.gdmp.gui.command;

import static brilato.gdmp.gui.Widgets.button;
import static brilato.gdmp.gui.Widgets.click;
import static brilato.gdmp.gui.Widgets.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.fpr.FPR;
import brilato.gdmp.GDMP;
import brilato.gdmp.gui.TestWorkbench;
import brilato.gdmp.service.IGDMPService;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OpenGDMPTest {

	@TempDir
	Path folder;

	private final TestWorkbench workbench = new TestWorkbench();
	private final IGDMPService gdmpService = workbench.context.get(IGDMPService.class);

	@AfterEach
	void dispose() {
		workbench.dispose();
	}

	/**
	 * Only editable text fields count. The first one holds the file path and the second one holds
	 * the URL.
	 */
	private static List<Text> inputs(Shell dialog) {
		return find(dialog, Text.class, text -> (text.getStyle() & SWT.READ_ONLY) == 0);
	}

	/**
	 * A message counts as shown if any visible text field or label contains it.
	 */
	private static boolean shows(Shell dialog, String message) {
		return !find(dialog, Text.class, text -> text.getText().contains(message)).isEmpty()
				|| !find(dialog, Label.class, label -> label.getText().contains(message)).isEmpty();
	}

	@Test
	void opensAFileByItsPathOrItsURLAndRefusesWhatCannotBeRead() throws IOException {
		// A one-expert problem with a single known value, written to disk so the dialog can open
		// it.
		GDMP saved = new GDMP();
		saved.set("experts", new ArrayList<>(List.of("Ann")));
		saved.set("alternatives", new ArrayList<>(List.of("x", "y")));
		saved.setCriteria(new ArrayList<>(List.of("price")));
		saved.setStructure(FPR.ID);
		saved.getPreferences().add(new FPR(2));
		saved.getPreferences().get(0).setValue(0, 1, 0.75);
		saved.setFile(folder.resolve("saved.gdmp").toString());
		saved.write();

		workbench.whenOpen(dialog -> {
			Button ok = button(dialog, "OK");
			// A path to a missing file disables OK and shows the read error.
			inputs(dialog).get(0).setText(folder.resolve("missing.gdmp").toString());
			assertFalse(ok.isEnabled());
			assertTrue(shows(dialog, "The file does not exist or cannot be read"));
			click(button(dialog, "URL"));
			// the radio that loses the choice may tell it last
			button(dialog, "File").notifyListeners(SWT.Selection, new Event());
			// The URL field must be enabled even though the last event came from the File radio,
			// whose selection the click helper cleared.
			assertTrue(inputs(dialog).get(1).isEnabled());
			// "file//" lacks the colon, so the text is refused as a malformed URL.
			inputs(dialog).get(1).setText("file//" + saved.getFile());
			assertFalse(ok.isEnabled());
			assertTrue(shows(dialog, "Malformed URL"));
			inputs(dialog).get(1).setText(Path.of(saved.getFile()).toUri().toString());
			click(ok);
		});
		// Opens the dialog that the handler above completes, then selects the opened problem.
		workbench.execute(OpenGDMP.ID, null);
		GDMP opened = gdmpService.getSelection();
		assertEquals(saved.getFile(), opened.getFile());
		assertEquals(0.75, opened.getPreference("Ann", "price").getValue(0, 1));

		workbench.whenOpen(dialog -> {
			inputs(dialog).get(0).setText(saved.getFile());
			click(button(dialog, "OK"));
		});
		workbench.execute(OpenGDMP.ID, null);
		// Opening the same file again keeps the same object selected, and one problem is reported.
		assertSame(opened, gdmpService.getSelection());
		assertEquals(1, gdmpService.getProblems().size());
	}
}
