/*
 * Checks that a new ASEService already holds the BIRTChart binding, with at least one function in
 * its category.
 */
package brilato.ase.service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ASEServiceTest {

	@Test
	void readsTheModuleBindingsAndTheirChartFunctionsFromItsDataFile() {
		ASEService ase = new ASEService();
		assertTrue(ase.getModuleBindings().containsKey("BIRTChart"));
		assertTrue(ase.getFunctions().values().stream().anyMatch(f -> f.getCategory().equals("BIRTChart")));
		// Every function's category must name a known module binding.
		ase.getFunctions().values().forEach(f -> assertTrue(ase.getModuleBindings().containsKey(f.getCategory())));
	}
}
