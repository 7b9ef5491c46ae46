/*
 * Saves the GDMP given as the gdmp parameter, which the add-on resolves from its file among the
 * open ones; returns false when writing fails.
 */
package brilato.gdmp.command;

import brilato.gdmp.GDMP;
import brilato.gdmp.service.IGDMPService;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;

/** Saves the GDMP of the parameter. */
public class SaveGDMP extends GDMPHandler {

	@Override
	String getID() {
		return "brilato.gdmp.command.save_gdmp";
	}

	@Execute
	public boolean execute(IGDMPService gdmpService, @Named("gdmp") GDMP gdmp) {
		logExecution();
		return gdmpService.save(gdmp);
	}
}
