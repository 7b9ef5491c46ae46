/*
 * Test helpers that search a window's visible controls depth first and click buttons as a user
 * would. first and button take the first match in that order and throw IndexOutOfBoundsException
 * when there is none.
 */
package brilato.gdmp.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/** Test helper: finds the visible controls of a window and clicks its buttons. */
public final class Widgets {

	private Widgets() {
	}

	@SuppressWarnings("unchecked")
	public static <T extends Control> List<T> find(Composite root, Class<T> type, Predicate<T> filter) {
		List<T> found = new ArrayList<>();
		for (Control control : root.getChildren()) {
			if (type.isInstance(control) && control.getVisible() && filter.test((T) control)) {
				found.add((T) control);
			}
			if (control instanceof Composite && control.getVisible()) {
				found.addAll(find((Composite) control, type, filter));
			}
		}
		return found;
	}

	public static <T extends Control> T first(Composite root, Class<T> type) {
		return find(root, type, c -> true).get(0);
	}

	public static Button button(Composite root, String text) {
		return find(root, Button.class, b -> text.equals(b.getText())).get(0);
	}

	/** Clicks a push button or selects a radio button, as the user does. */
	public static void click(Button button) {
		// Setting a radio button's selection in code does not clear the other radios, so every
		// radio with the same parent is updated here before the event is sent.
		if ((button.getStyle() & SWT.RADIO) != 0) {
			for (Control sibling : button.getParent().getChildren()) {
				if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0) {
					((Button) sibling).setSelection(sibling == button);
				}
			}
		}
		// The event is sent with all its fields left unset.
		button.notifyListeners(SWT.Selection, new Event());
	}
}
