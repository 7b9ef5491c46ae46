/*
 * Tests two addons in a fresh test workbench: the preferences addon, which keeps the stored module
 * bindings to known modules, and the tool item addon, which shows the save items only in the GDMP
 * perspective. Each test disposes of its workbench afterwards.
 */
package brilato.gdmp.gui.addon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.gdmp.gui.TestWorkbench;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.ui.internal.workbench.ModelServiceImpl;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuFactory;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBar;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AddonsTest {

	private final TestWorkbench workbench = new TestWorkbench();

	@AfterEach
	void dispose() {
		workbench.dispose();
	}

	@Test
	void keepsTheModuleBindingsToTheKnownOnesOrTheirDefault() {
		IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode(TestWorkbench.PLUGIN_ID);
		// Creating the addon stores the default value, and the later assertions show that it
		// rewrites each new value as soon as it is put.
		ContextInjectionFactory.make(PreferencesAddon.class, workbench.context);
		assertEquals("Aggregation;Ranking", preferences.get("module.bindings", null));
		// "Unknown" is dropped, and the known modules are kept as "Consensus;Ranking".
		preferences.put("module.bindings", "Unknown;Ranking;Consensus");
		assertEquals("Consensus;Ranking", preferences.get("module.bindings", null));
		// An empty value falls back to the default.
		preferences.put("module.bindings", "");
		assertEquals("Aggregation;Ranking", preferences.get("module.bindings", null));
	}

	@Test
	void showsSaveAndSaveAllInTheGDMPPerspectiveOnly() {
		MApplication application = workbench.context.get(MApplication.class);
		// Places a tool bar with the two tool items, under the ids the addon looks for, into the
		// workbench's only window.
		MTrimBar trimBar = MBasicFactory.INSTANCE.createTrimBar();
		MToolBar toolBar = MMenuFactory.INSTANCE.createToolBar();
		MToolItem save = MMenuFactory.INSTANCE.createHandledToolItem();
		save.setElementId("brilato.rcp.toolbar.handledtoolitem.save_gdmp");
		MToolItem saveAll = MMenuFactory.INSTANCE.createHandledToolItem();
		saveAll.setElementId("brilato.rcp.toolbar.handledtoolitem.save_all_gdmp");
		toolBar.getChildren().add(save);
		toolBar.getChildren().add(saveAll);
		trimBar.getChildren().add(toolBar);
		((MTrimmedWindow) application.getChildren().get(0)).getTrimBars().add(trimBar);
		// The addon takes an extension registry and a model service from the context, so both are
		// set before it is created.
		workbench.context.set(IExtensionRegistry.class, RegistryFactory.createRegistry(null, this, this));
		workbench.context.set(EModelService.class, new ModelServiceImpl(workbench.context));

		ContextInjectionFactory.make(ToolItemVisibilityAddon.class, workbench.context);
		// Changing the context variable is enough to switch the items' visibility, without any
		// other call.
		workbench.context.set("active.perspective", "brilato.rcp.gdmp.perspective");
		assertTrue(save.isVisible() && saveAll.isVisible());
		workbench.context.set("active.perspective", "brilato.rcp.other.perspective");
		assertFalse(save.isVisible() || saveAll.isVisible());
	}
}
