package brilato.gdmp.command;

import brilato.gdmp.GDMP;
import brilato.gdmp.service.IGDMPService;

import java.io.IOException;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;

/** Reads the GDMP of the parameter: a file path or a URL. */
public class OpenGDMP extends GDMPHandler {

	@Override
	String getID() {
		return "brilato.gdmp.command.open_gdmp";
	}

	@Execute
	public GDMP execute(IGDMPService gdmpService, @Named("file") String file) throws IOException {
		logExecution();
		return gdmpService.read(file);
	}
}
