/*
 * Parses the parameter's file text into a domain and passes it to the GDMP service. The command is
 * enabled only when a GDMP is selected and the structure service has domains for that GDMP's
 * structure.
 */
package brilato.gdmp.command;

import brilato.domain.Domain;
import brilato.gdmp.service.IGDMPService;
import brilato.structure.service.IStructureService;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;

/** Adds the domain of the parameter (its file text) to the selected GDMP. */
public class AddDomain extends GDMPHandler {

	@Override
	String getID() {
		return "brilato.gdmp.command.add_domain";
	}

	@Execute
	public boolean execute(IGDMPService gdmpService, @Named("element") String element) {
		logExecution();
		// fromStringFile throws IllegalArgumentException for text of no known domain type, so a
		// bad parameter fails before the service is called.
		return gdmpService.addDomain(Domain.fromStringFile(element));
	}

	@CanExecute
	public boolean canExecute(IGDMPService gdmpService, IStructureService structureService) {
		return tryToLogCanExecute(gdmpService.getSelection() != null
				&& structureService.getDomains(gdmpService.getSelection().getStructure()) != null);
	}
}
