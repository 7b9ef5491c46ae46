/*
 * Binds the "experts" list of a GDMP to the shared table with IDs prefixed "e", and stores a
 * selected row in the service as the selected expert. It follows the injected SELECTED_EXPERT
 * value and the experts-updated event, each only when this viewer's GDMP is the service's selected
 * one.
 */
package brilato.gdmp.gui.composite;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.swt.widgets.Composite;

public class ExpertsTableViewer extends ElementTableViewer  {

    private static final String BINDING_CONTEXT = "brilato.gdmp.partdescriptor.experts.context";

    public ExpertsTableViewer(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    String getPrefix() {
        return "e";
    }

    @Override
    String getElement() {
        return "experts";
    }

    @Override
    String getIconPath() {
        return icons.experts;
    }

    @Override
    String getLabelText() {
        return messages.experts;
    }

    @Override
    void setSelection(Object selection) {
        // An empty table selection passes null here.
        gdmpService.setSelectedExpert((String)selection);
    }

    @Override
    String getBindingContext() {
        return BINDING_CONTEXT;
    }

    @Inject
    private void setSelectedElement(
            @Optional @Named("SELECTED_EXPERT") String element) {
        // The injector calls this again whenever SELECTED_EXPERT changes, and the check keeps
        // other GDMPs' viewers unchanged.
        if (viewerForSelectedGDMP()) {
            checkInjectedElement(element);
        }
    }

    @Inject
    @Optional
    private void subscribeTopicGDMPExpertsUpdated(
            @UIEventTopic("GDMP/UPDATED/experts") Map<String, String> event) {
        if (viewerForSelectedGDMP()) {
            // Refresh recomputes labels, so the positional IDs follow the updated list.
            viewer.refresh();
        }
    }
}
