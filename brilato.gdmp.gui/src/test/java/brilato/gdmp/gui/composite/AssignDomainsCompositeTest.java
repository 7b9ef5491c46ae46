/*
 * Checks the column names of the domain table in the composite that assigns domains, for a
 * decision matrix with three alternatives. The context is built by hand with the translations, an
 * event broker, the structure service and a GDMP service, and the problem is opened with a
 * criterion selected before the composite is created.
 */
package brilato.gdmp.gui.composite;

import static org.junit.jupiter.api.Assertions.assertEquals;

import brilato.decisionmatrix.DecisionMatrix;
import brilato.gdmp.GDMP;
import brilato.gdmp.gui.l10n.Translations;
import brilato.gdmp.service.GDMPService;
import brilato.gdmp.service.IGDMPService;
import brilato.gdmp.service.RecordingEventBroker;
import brilato.structure.service.IStructureService;
import brilato.structure.service.StructureService;

import de.kupzog.ktable.KTableModel;
import de.kupzog.ktable.KTable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AssignDomainsCompositeTest {

	private final Shell shell = new Shell(Display.getDefault());

	@AfterEach
	void dispose() {
		shell.dispose();
	}

	@Test
	void namesTheAlternativesOfItsColumns() {
		Translations.register();
		IEclipseContext context = EclipseContextFactory.create();
		context.set(Display.class, Display.getDefault());
		context.set(IEventBroker.class, new RecordingEventBroker());
		context.set(IStructureService.class, new StructureService());
		// The service is made by injection and then put into the context, so that the composite
		// receives it.
		IGDMPService gdmpService = ContextInjectionFactory.make(GDMPService.class, context);
		context.set(IGDMPService.class, gdmpService);
		GDMP gdmp = new GDMP();
		gdmp.set("experts", new ArrayList<>(List.of("e1")));
		gdmp.set("alternatives", new ArrayList<>(List.of("a", "b", "c")));
		gdmp.setCriteria(new ArrayList<>(List.of("price")));
		gdmp.setStructure(DecisionMatrix.ID);
		gdmp.setFile("dm.gdmp");
		gdmpService.open(gdmp);
		gdmpService.setSelectedCriterion("price");

		AssignDomainsComposite composite = ContextInjectionFactory.make(AssignDomainsComposite.class, context);
		// The composite is created, filled and then given its elements in this order. The first
		// call with a null preference must be accepted before the real one.
		composite.createComposite(shell);
		composite.createContents();
		composite.setElements(null, gdmp.getAlternatives(), gdmp.getCriteria());
		composite.setElements(gdmp.getPreferences().get(0), gdmp.getAlternatives(), gdmp.getCriteria());
		// The table is the first child of the domain composite.
		KTableModel model = ((KTable) composite.getDomainComposite().getChildren()[0]).getModel();
		// Three alternatives give four columns.
		assertEquals(4, model.getColumnCount());
		// Column c is headed x followed by c, and its tooltip names the alternative at index c −
		// 1: column 2 is "x2" with tooltip "b".
		assertEquals("x2", model.getContentAt(2, 0));
		assertEquals("b", model.getTooltipAt(2, 0));
		// With no criterion selected (index −1), the asserted tooltip of the first column is
		// empty.
		composite.setSelectionIndexCriterion(-1);
		assertEquals("", model.getTooltipAt(0, 1));
	}
}
