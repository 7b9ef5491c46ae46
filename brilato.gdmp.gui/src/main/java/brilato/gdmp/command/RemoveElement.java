package brilato.gdmp.command;

import brilato.gdmp.GDMP;
import brilato.gdmp.service.IGDMPService;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;

/** Removes the selected element of a field of the selected GDMP, with its preferences. */
public abstract class RemoveElement extends GDMPHandler {

	abstract String getField();

	/** The context variable of the field's selected element. */
	abstract String getSelectionVariable();

	/** How many elements of the field must remain. */
	int getMinimum() {
		return 1;
	}

	@Execute
	public boolean execute(IGDMPService gdmpService, IEclipseContext context) {
		logExecution();
		return gdmpService.remove(getField(), context.get(getSelectionVariable()));
	}

	@CanExecute
	public boolean canExecute(IGDMPService gdmpService, IEclipseContext context) {
		GDMP gdmp = gdmpService.getSelection();
		return tryToLogCanExecute(gdmp != null && context.get(getSelectionVariable()) != null
				&& gdmp.get(getField()).size() > getMinimum());
	}
}
