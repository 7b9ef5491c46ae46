/*
 * Tests the preferences dialog that the ModifyGDMPPreferences command opens, which can run only
 * once a GDMP is open. The dialog's first list holds module bindings and its second holds chart
 * functions. Apply is enabled only while a selection differs from what is stored, and Apply writes
 * that selection to the instance preferences. Restore defaults removes the stored key and
 * reselects the defaults. The dialog is driven inside a whenOpen callback that is registered
 * before the command runs, so the asserts run while the dialog is open.
 */
package brilato.gdmp.gui.dialog;

import static brilato.gdmp.gui.Widgets.button;
import static brilato.gdmp.gui.Widgets.click;
import static brilato.gdmp.gui.Widgets.find;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.fpr.FPR;
import brilato.gdmp.GDMP;
import brilato.gdmp.gui.TestWorkbench;
import brilato.gdmp.gui.command.ModifyGDMPPreferences;
import brilato.gdmp.service.IGDMPService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GDMPPreferencesDialogTest {

	private final TestWorkbench workbench = new TestWorkbench();

	@AfterEach
	void dispose() {
		workbench.dispose();
	}

	/**
	 * setSelection on an SWT List notifies no listeners, so the Selection event is fired by hand
	 * to make the dialog react as it would to a user's click.
	 */
	private static void select(org.eclipse.swt.widgets.List list, String... items) {
		list.setSelection(items);
		list.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void storesWhatDiffersFromThePreferencesAndRestoresTheirDefaults() {
		// With no GDMP open, the command is not executable.
		assertFalse(workbench.canExecute(ModifyGDMPPreferences.ID));
		GDMP gdmp = new GDMP();
		gdmp.set("alternatives", new ArrayList<>(List.of("x", "y")));
		gdmp.setStructure(FPR.ID);
		gdmp.setFile("a.gdmp");
		workbench.context.get(IGDMPService.class).open(gdmp);
		assertTrue(workbench.canExecute(ModifyGDMPPreferences.ID));

		IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode(TestWorkbench.PLUGIN_ID);
		// A one-element array lets the callback hand a value back out, since a lambda may only
		// capture effectively final locals.
		String[] stored = new String[1];
		workbench.whenOpen(dialog -> {
			// The two lists are told apart by the order find returns them.
			List<org.eclipse.swt.widgets.List> lists = find(dialog, org.eclipse.swt.widgets.List.class, l -> true);
			org.eclipse.swt.widgets.List bindings = lists.get(0);
			org.eclipse.swt.widgets.List charts = lists.get(1);
			Button apply = button(dialog, "Apply");
			assertArrayEquals(new String[] { "Aggregation", "Ranking" }, bindings.getSelection());
			assertArrayEquals(new String[] { "Bar chart", "Radar chart" }, charts.getSelection());
			assertFalse(apply.isEnabled());
			// Adding Consensus to the stored pair enables Apply; going back to that exact pair
			// disables it again, so Apply tracks a difference from the stored value, not any
			// change at all.
			select(bindings, "Aggregation", "Consensus", "Ranking");
			assertTrue(apply.isEnabled());
			select(bindings, "Aggregation", "Ranking");
			assertFalse(apply.isEnabled());
			select(charts, "Bar chart");
			click(apply);
			assertEquals("Bar chart", preferences.get("gdmp.chart.functions", null));
			assertFalse(apply.isEnabled());
			// Restore defaults deletes the key instead of writing the default, and the list shows
			// both charts again.
			click(button(dialog, "Restore defaults"));
			assertNull(preferences.get("gdmp.chart.functions", null));
			assertArrayEquals(new String[] { "Bar chart", "Radar chart" }, charts.getSelection());
			// The bindings value after the restore is kept, so the last assert can show that the
			// Consensus choice below was not written.
			stored[0] = preferences.get("module.bindings", null);
			select(bindings, "Consensus");
			// Cancel discards the Consensus selection made just above.
			click(button(dialog, "Cancel"));
		});
		workbench.execute(ModifyGDMPPreferences.ID, null);
		assertEquals(stored[0], preferences.get("module.bindings", null));
	}
}
