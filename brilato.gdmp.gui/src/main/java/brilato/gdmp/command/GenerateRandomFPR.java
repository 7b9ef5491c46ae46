/*
 * Fills the selected FPR with random values from one Random kept across executions.
 */
package brilato.gdmp.command;

import brilato.fpr.FPR;

import java.util.Random;

public class GenerateRandomFPR extends FPRHandler {

	private final Random random = new Random();

	@Override
	String getID() {
		return "brilato.gdmp.command.generate_random_fpr";
	}

	@Override
	void change(FPR fpr) {
		fpr.generateRandom(random);
	}
}
