/*
 * Opens a DomainDialog without blocking and finds its name field, labels field and OK button. It
 * checks that OK stays disabled, with an error message, for each refused pair. It then accepts a
 * valid pair and reads back the fuzzy set it defines.
 */
package brilato.domain.gui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.domain.Domain;
import brilato.domain.fuzzyset.FuzzySet;
import brilato.gdmp.gui.l10n.Translations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class DomainDialogTest {

	/**
	 * Walks the tree depth-first, so controls come in tree order; the test takes the first Text as
	 * the name field and the next one as the labels field.
	 */
	private static void collect(Composite composite, List<Control> controls) {
		for (Control control : composite.getChildren()) {
			controls.add(control);
			if (control instanceof Composite) {
				collect((Composite) control, controls);
			}
		}
	}

	@Test
	void definesAFuzzySetWhoseNameIsNotAmongTheDomains() {
		Shell shell = new Shell(Display.getDefault());
		IEclipseContext context = EclipseContextFactory.create();
		Translations.register();
		// The dialog gets the existing domains from the context, so "quality" is a name already
		// taken.
		context.set("domains", List.of(new FuzzySet("quality", List.of("bad", "good"))));
		DomainDialog dialog = new DomainDialog(shell);
		ContextInjectionFactory.inject(dialog, context);
		// Without this, open would block until the dialog closed and the test could not reach its
		// widgets.
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<Control> controls = new ArrayList<>();
		collect(dialog.getShell(), controls);
		Text name = (Text) controls.stream().filter(Text.class::isInstance).findFirst().get();
		Text labels = (Text) controls.stream().filter(c -> c instanceof Text && c != name).findFirst().get();
		Button ok = (Button) controls.stream()
				.filter(c -> c instanceof Button && IDialogConstants.OK_LABEL.equals(((Button) c).getText())).findFirst().get();
		assertFalse(ok.isEnabled());
		// Refused pairs: a taken name, a single label, a name holding ':' and a label holding ',';
		// ':' and ',' are the separators of FuzzySet's file text.
		for (String[] refused : Arrays.asList(new String[] { "quality", "low; high" },
				new String[] { "price", "low" }, new String[] { "pri:ce", "low; high" }, new String[] { "price", "low; l,ow" })) {
			name.setText(refused[0]);
			labels.setText(refused[1]);
			assertFalse(ok.isEnabled(), String.join(" ", refused));
			assertTrue(dialog.getErrorMessage() != null);
		}
		name.setText("price");
		// Labels are split on ';' and trimmed, so "low; medium ;high" becomes low, medium, high.
		labels.setText("low; medium ;high");
		assertTrue(ok.isEnabled());
		// Fires OK's Selection listeners as a click would, after which getDomain returns the new
		// set.
		ok.notifyListeners(SWT.Selection, null);
		Domain domain = dialog.getDomain();
		assertEquals("price", domain.getId());
		assertEquals(List.of("low", "medium", "high"), ((FuzzySet) domain).getLabels());
		shell.dispose();
	}
}
