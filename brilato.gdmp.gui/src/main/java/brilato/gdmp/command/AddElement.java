package brilato.gdmp.command;

import brilato.gdmp.service.IGDMPService;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;

/** Adds the element named by the parameter to a field of the selected GDMP, with its preferences. */
public abstract class AddElement extends GDMPHandler {

	abstract String getField();

	@Execute
	public boolean execute(IGDMPService gdmpService, @Named("element") String element) {
		logExecution();
		return gdmpService.add(getField(), element);
	}

	@CanExecute
	public boolean canExecute(IGDMPService gdmpService) {
		return tryToLogCanExecute(gdmpService.getSelection() != null);
	}
}
