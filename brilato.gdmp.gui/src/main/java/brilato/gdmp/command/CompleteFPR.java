/*
 * Completes the FPR that FPRHandler finds for the selected expert and criterion.
 */
package brilato.gdmp.command;

import brilato.fpr.FPR;

public class CompleteFPR extends FPRHandler {

	@Override
	String getID() {
		return "brilato.gdmp.command.complete_fpr";
	}

	@Override
	void change(FPR fpr) {
		fpr.complete();
	}
}
