/*
 * Sets up the domain table for a GDMP. Rows are read from the "domains" property and numbered
 * "d1", "d2" and so on by getPrefix. The selected row's Domain goes to the service. The injected
 * selected domain and "GDMP/UPDATED/domains" events are honoured only when this viewer's GDMP is
 * the selected one.
 */
package brilato.gdmp.gui.composite;

import brilato.domain.Domain;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.swt.widgets.Composite;

public class DomainsTableViewer extends ElementDomainTableViewer {

	private static final String BINDING_CONTEXT = "brilato.gdmp.partdescriptor.domains.context";

	public DomainsTableViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	String getPrefix() {
		// Combined with the 1-based row position by the ID column: the second domain shows as
		// "d2".
		return "d";
	}

	@Override
	String getElement() {
		// The property name, used both to read the list from the GDMP and for bean binding.
		return "domains";
	}

	@Override
	String getIconPath() {
		return icons.domains;
	}

	@Override
	String getLabelText() {
		return messages.domains;
	}

	@Override
	void setSelection(Object selection) {
		gdmpService.setSelectedDomain((Domain) selection);
	}

	@Override
	String getBindingContext() {
		return BINDING_CONTEXT;
	}

	@Inject
	private void setSelectedElement(@Optional @Named("SELECTED_DOMAIN") Domain element) {
		if (viewerForSelectedGDMP()) {
			checkInjectedElement(element);
		}
	}

	@Inject
	@Optional
	private void subscribeTopicGDMPDomainsUpdated(@UIEventTopic("GDMP/UPDATED/domains") Map<String, String> event) {
		if (viewerForSelectedGDMP()) {
			viewer.refresh();
		}
	}

}
