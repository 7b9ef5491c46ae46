/*
 * Shows the two GDMP save tool items only while the GDMP perspective is active and hides them
 * otherwise. The injector calls the setter with the "active.perspective" context value and calls
 * it again whenever that value changes. Each item is then looked up by id in the application model
 * and its visibility is set.
 */
package brilato.gdmp.gui.addon;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.workbench.modeling.EModelService;

public class ToolItemVisibilityAddon {

	private static final String ACTIVE_PERSPECTIVE_PROPERTY = "active.perspective";
	private static final String GDMP_PERSPECTIVE = "brilato.rcp.gdmp.perspective";

	private static final String[] TOOL_ITEMS_VISIBLES_IN_GDMP_PERSPECTIVE = //
	{//
			"brilato.rcp.toolbar.handledtoolitem.save_gdmp", //
			"brilato.rcp.toolbar.handledtoolitem.save_all_gdmp"//
	};

	@Inject
	private MApplication application;

	@Inject
	private EModelService modelService;

	@Inject
	@Optional
	private void setActivePerspectiveProperty(@Named(ACTIVE_PERSPECTIVE_PROPERTY) String activePerspective) {
		Arrays.stream(TOOL_ITEMS_VISIBLES_IN_GDMP_PERSPECTIVE) //
				.forEach(id -> {
					// The element with this id is searched from the application root, and the cast
					// expects it to be a tool item.
					MToolItem toolItem = (MToolItem) modelService.find(id, application);
					toolItem.setVisible(GDMP_PERSPECTIVE.equals(activePerspective));
				});
	}

}
