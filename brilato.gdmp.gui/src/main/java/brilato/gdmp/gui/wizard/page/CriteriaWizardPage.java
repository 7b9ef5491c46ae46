/*
 * Supplies the generic element page with a fresh criteria list, the model field name and the "c"
 * row prefix, and decides when the entered criteria are acceptable. On every change, the checks
 * run in a fixed order: empty, duplicate, fewer than 2, then more than 100. The first failing
 * check supplies the message shown on the input's error decoration. An empty message hides the
 * decoration and marks the page complete.
 */
package brilato.gdmp.gui.wizard.page;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.ControlDecoration;

public class CriteriaWizardPage extends ElementWizardPage {

	@Override
	void initElement() {

		// Runs from the parent's @PostConstruct method. It gives the model an empty mutable list,
		// which the parent's setElements later clears and refills in place.
		gdmp.setCriteria(new ArrayList<String>());

	}

	@Override
	String getNLSName() {

		return messages.element_wizard_page_criteria;

	}

	@Override
	String getField() {

		// The parent passes this name to gdmp.get to reach the list that holds the criteria.
		return "criteria";

	}

	@Override
	String getElementPrefix() {

		// Becomes the ID column text with a 1-based index, so three criteria show as c1, c2 and
		// c3.
		return "c";

	}

	@Override
	void computePageComplete() {

		String inputTextDecoratorMessage = computeInputTextDecoratorMessage();
		setPageComplete(validate(inputTextDecoratorMessage));

	}

	/**
	 * Only the first problem found is reported. For example, blank input yields the empty-value
	 * message rather than the at-least-2 message. A single entry "x" passes the duplicate check
	 * and then fails the count check. An empty string means no problem.
	 */
	private String computeInputTextDecoratorMessage() {

		if (emptyElements()) {

			return messages.empty_value;

		}

		String duplicate = findFirstDuplicateElement();

		if (duplicate != null) {

			return MessageFormat.format(messages.is_duplicated, duplicate);

		}

		if (notEnoughtElements()) {

			return MessageFormat.format(messages.at_least_x_values, 2);

		}

		if (tooManyElements()) {

			return MessageFormat.format(messages.not_more_than_x_values, 100);

		}

		return "";

	}

	private boolean emptyElements() {

		if (getElements().size() == 0) {

			return true;

		} else {

			return false;

		}

	}

	/**
	 * Compares every pair i < j with exact, case-sensitive equals and returns the repeated value
	 * for the smallest i. For [a, b, b, a] it returns "a". Trimming has already happened when the
	 * input was split.
	 */
	private String findFirstDuplicateElement() {

		List<String> elements = getElements();
		int length = elements.size();
		if (length > 1) {

			for (int i = 0; i < length - 1; i++) {

				for (int j = i + 1; j < length; j++) {

					if (elements.get(i).equals(elements.get(j))) {

						return elements.get(i);

					}

				}

			}

			return null;

		} else {

			return null;

		}

	}

	private boolean notEnoughtElements() {

		if (getElements().size() < 2) {

			return true;

		} else {

			return false;

		}

	}

	private boolean tooManyElements() {

		if (getElements().size() > 100) {

			return true;

		} else {

			return false;

		}

	}

	private boolean validate(String text) {

		return validate(inputTextDecorator, text);

	}

	/**
	 * The description is set even when empty, so a stale message is never left on the decoration.
	 * An empty text hides the icon and counts as valid.
	 */
	private static boolean validate(ControlDecoration controlDecoration, String text) {

		controlDecoration.setDescriptionText(text);

		if (text.isEmpty()) {

			controlDecoration.hide();
			return true;

		} else {

			controlDecoration.show();
			return false;

		}

	}

}
