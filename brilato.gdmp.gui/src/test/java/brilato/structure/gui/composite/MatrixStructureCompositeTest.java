/*
 * Tests the matrix composite that UIStructureService creates, in a plain shell outside the
 * workbench. show builds it for three alternatives and two criteria, makes it editable and selects
 * a criterion. It then records each modify event's data and each selection event, so tests can
 * count them. click converts a cell position into pixels and sends a MouseDown to the table.
 */
package brilato.structure.gui.composite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.decisionmatrix.DecisionMatrix;
import brilato.fpr.FPR;
import brilato.structure.Structure;
import brilato.structure.gui.service.UIStructureService;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MatrixStructureCompositeTest {

	private final Shell shell = new Shell(Display.getDefault());
	private final List<String> modified = new ArrayList<>();
	private final List<Event> selections = new ArrayList<>();
	private StructureComposite editor;

	@AfterEach
	void dispose() {
		shell.dispose();
	}

	private KTableModel show(String structureId, Structure structure, int criterion) {
		editor = new UIStructureService().createGDMPComposite(structureId, shell);
		editor.createContents();
		editor.setElements(structure, List.of("a", "b", "c"), List.of("price", "quality"));
		editor.setEditable(true);
		editor.setSelectionIndexCriterion(criterion);
		// Listeners are added after setup, so events fired while building are not counted.
		editor.getDomainComposite().addModifyListener(e -> modified.add(String.valueOf(e.data)));
		editor.getDomainComposite().addListener(SWT.Selection, selections::add);
		return table().getModel();
	}

	private KTable table() {
		// Here the KTable is child 0, because no title Label comes before it.
		return (KTable) editor.getDomainComposite().getChildren()[0];
	}

	private void click(int col, int row) {
		Event event = new Event();
		event.button = 1;
		// Cells are taken as 56 by 26 pixels, plus 5 pixels to land inside them; click(3, 0) sends
		// x = 173, y = 5.
		event.x = col * 56 + 5;
		event.y = row * 26 + 5;
		table().notifyListeners(SWT.MouseDown, event);
	}

	@Test
	void anEditedValueIsSetInTheFPRAndRaisesModifyOnlyWhenValid() {
		FPR fpr = new FPR(3);
		KTableModel model = show(FPR.ID, fpr, -1);
		model.setContentAt(2, 1, "0.7");
		assertEquals(0.7, fpr.getValue(0, 1));
		assertEquals(1, modified.size());
		model.setContentAt(2, 1, "1.5");
		// An out-of-range 1.5 and a non-number both leave 0.7 in place and fire no modify event.
		model.setContentAt(2, 1, "high");
		assertEquals(0.7, fpr.getValue(0, 1));
		assertEquals(1, modified.size());
		// Blank input clears the cell to NaN, shown as an empty string.
		model.setContentAt(2, 1, " ");
		assertTrue(Double.isNaN(fpr.getValue(0, 1)));
		assertEquals("", model.getContentAt(2, 1));
		// Column 1, row 1 is structure cell (0, 0), on the diagonal, and it is fixed;
		// setEditable(false) fixes the other cells too.
		assertTrue(model.isFixedCell(1, 1));
		assertFalse(model.isFixedCell(2, 1));
		editor.setEditable(false);
		assertTrue(model.isFixedCell(2, 1));
	}

	@Test
	void aHeaderClickSelectsItsAlternativeOrCriterion() {
		KTableModel model = show(DecisionMatrix.ID, new DecisionMatrix(1, 3), 1);
		// Only the selected criterion's row shows, headed by its position, c2.
		assertEquals("c2", model.getContentAt(0, 1));
		model.setContentAt(1, 1, "-3");
		assertEquals(1, modified.size());
		click(3, 0);
		// A column header click sends the alternative's positional name and its zero-based index
		// as detail.
		assertEquals("x3", selections.get(0).text);
		assertEquals(2, selections.get(0).detail);
		click(0, 1);
		assertEquals("c2", selections.get(1).text);
		assertEquals(1, selections.get(1).detail);
		// A corner click and, once not editable, a body cell click send no selection, so only two
		// selections are recorded.
		click(0, 0);
		editor.setEditable(false);
		click(1, 1);
		assertEquals(2, selections.size());
	}
}
