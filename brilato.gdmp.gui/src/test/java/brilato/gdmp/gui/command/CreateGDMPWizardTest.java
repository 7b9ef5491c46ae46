/*
 * Drives the wizard for creating a new problem through its pages and checks the problem it returns
 * and the preferences it gets once opened. The page actions are registered with whenOpen before
 * the command object is invoked, because the wizard runs its own event loop until Finish.
 */
package brilato.gdmp.gui.command;

import static brilato.gdmp.gui.Widgets.button;
import static brilato.gdmp.gui.Widgets.click;
import static brilato.gdmp.gui.Widgets.first;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.fpr.FPR;
import brilato.gdmp.GDMP;
import brilato.gdmp.gui.TestWorkbench;
import brilato.gdmp.service.IGDMPService;

import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CreateGDMPWizardTest {

	private final TestWorkbench workbench = new TestWorkbench();

	@AfterEach
	void dispose() {
		workbench.dispose();
	}

	@Test
	void theWizardRefusesWrongEntriesAndGivesTheNewGDMP() {
		workbench.whenOpen(wizard -> {
			Button next = button(wizard, IDialogConstants.NEXT_LABEL);
			// An empty entry, a repeated expert and a single expert each leave Next disabled.
			for (String refused : List.of("", "Ann; Ann", "Ann")) {
				first(wizard, Text.class).setText(refused);
				assertFalse(next.isEnabled(), refused);
			}
			first(wizard, Text.class).setText("Ann; Bob");
			click(next);
			first(wizard, Text.class).setText("x; y; z");
			click(next);
			first(wizard, Text.class).setText("price");
			// A single criterion also leaves Next disabled on this page.
			assertFalse(next.isEnabled());
			first(wizard, Text.class).setText("price; quality");
			click(next);
			// The widget type is written in full because java.util.List is imported.
			org.eclipse.swt.widgets.List types = first(wizard, org.eclipse.swt.widgets.List.class);
			types.select(types.indexOf("Fuzzy preference relations"));
			// Selecting in code sends no Selection event, so the event is sent by hand.
			types.notifyListeners(SWT.Selection, new Event());
			click(button(wizard, IDialogConstants.FINISH_LABEL));
		});
		// The command object is made by injection, and its @Execute method returns the new
		// problem.
		GDMP gdmp = (GDMP) ContextInjectionFactory.invoke(
				ContextInjectionFactory.make(CreateGDMPWizard.class, workbench.context), Execute.class, workbench.context);
		assertEquals(List.of("Ann", "Bob"), gdmp.getExperts());
		assertEquals(List.of("x", "y", "z"), gdmp.getAlternatives());
		assertEquals(List.of("price", "quality"), gdmp.getCriteria());
		assertEquals(FPR.ID, gdmp.getStructure());

		gdmp.setFile("new.gdmp");
		workbench.context.get(IGDMPService.class).open(gdmp);
		// After opening there is one preference per expert and criterion: 2 × 2 = 4.
		assertEquals(4, gdmp.getPreferences().size());
		assertTrue(gdmp.getPreference("Bob", "quality") instanceof FPR);
	}
}
