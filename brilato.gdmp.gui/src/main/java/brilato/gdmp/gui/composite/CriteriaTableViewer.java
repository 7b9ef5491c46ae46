/*
 * Configures the base table viewer for the criteria list of a GDMP: prefix "c", the "criteria"
 * property, its icon, label and key-binding context. It passes the selected criterion to the
 * service as a String. It reacts to the injected selected criterion and to criteria update events
 * only when this viewer shows the currently selected GDMP.
 */
package brilato.gdmp.gui.composite;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.swt.widgets.Composite;

public class CriteriaTableViewer extends ElementTableViewer {

	private static final String BINDING_CONTEXT = "brilato.gdmp.partdescriptor.criteria.context";

	public CriteriaTableViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	String getPrefix() {
		return "c";
	}

	@Override
	String getElement() {
		return "criteria";
	}

	@Override
	String getIconPath() {
		return icons.criteria;
	}

	@Override
	String getLabelText() {
		return messages.criteria;
	}

	@Override
	void setSelection(Object selection) {
		gdmpService.setSelectedCriterion((String) selection);
	}

	@Override
	String getBindingContext() {
		return BINDING_CONTEXT;
	}

	@Inject
	private void setSelectedElement(@Optional @Named("SELECTED_CRITERION") String element) {
		if (viewerForSelectedGDMP()) {
			checkInjectedElement(element);
		}
	}

	@Inject
	@Optional
	private void subscribeTopicGDMPCriteriaUpdated(@UIEventTopic("GDMP/UPDATED/criteria") Map<String, String> event) {
		if (viewerForSelectedGDMP()) {
			viewer.refresh();
		}
	}

}
