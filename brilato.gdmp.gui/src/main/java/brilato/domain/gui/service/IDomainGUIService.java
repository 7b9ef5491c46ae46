package brilato.domain.gui.service;

import brilato.domain.gui.dialog.DomainDialog;

/** Makes the dialog that defines a domain of a type. */
public interface IDomainGUIService {

	/** The dialog of the domain type, null when the type has none. */
	DomainDialog createDialog(String typeId);
}
