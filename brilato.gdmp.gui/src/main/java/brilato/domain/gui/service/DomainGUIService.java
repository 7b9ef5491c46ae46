/*
 * Returns a fuzzy-set dialog on the current display's active shell for the fuzzy-set type id, and
 * null for any other id.
 */
package brilato.domain.gui.service;

import brilato.domain.fuzzyset.FuzzySet;
import brilato.domain.gui.dialog.DomainDialog;

import org.eclipse.swt.widgets.Display;

public class DomainGUIService implements IDomainGUIService {

	@Override
	public DomainDialog createDialog(String typeId) {
		return FuzzySet.TYPE.equals(typeId) ? new DomainDialog(Display.getCurrent().getActiveShell()) : null;
	}
}
