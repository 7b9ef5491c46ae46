/*
 * Shows a problem's alternatives by specialising ElementTableViewer with the "x" prefix, the
 * alternatives element name, an icon, a label and a key-binding context. Table selections go to
 * the service as the selected alternative. The viewer follows the injected SELECTED_ALTERNATIVE
 * value and alternatives-updated events only while it shows the selected problem.
 */
package brilato.gdmp.gui.composite;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.swt.widgets.Composite;

public class AlternativesTableViewer extends ElementTableViewer {

	private static final String BINDING_CONTEXT = "brilato.gdmp.partdescriptor.alternatives.context";
	
	public AlternativesTableViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	String getPrefix() {
		return "x";
	}

	@Override
	String getElement() {
		return "alternatives";
	}

	@Override
	String getIconPath() {
		return icons.alternatives;
	}

	@Override
	String getLabelText() {
		return messages.alternatives;
	}
	
	@Override
	void setSelection(Object selection) {
		// The selection must be an alternative name String; the cast fails on any other type.
		gdmpService.setSelectedAlternative((String) selection);
	}

	@Override
	String getBindingContext() {
		return BINDING_CONTEXT;
	}

	@Inject
	private void setSelectedElement(@Optional @Named("SELECTED_ALTERNATIVE") String element) {
		if(viewerForSelectedGDMP()) {
			checkInjectedElement(element);
		}
	}

	@Inject
	@Optional
	private void subscribeTopicGDMPAlternativesUpdated(@UIEventTopic("GDMP/UPDATED/alternatives") Map<String, String> event) {
		if(viewerForSelectedGDMP())
			viewer.refresh();
	}
	
}
