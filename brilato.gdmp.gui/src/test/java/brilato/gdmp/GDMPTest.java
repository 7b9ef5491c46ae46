/*
 * Tests the GDMP file format: writing a problem and reading it back by path or by file URL,
 * keeping the domains a decision matrix assigns to its cells, refusing malformed files, and
 * deciding when a problem can be saved. The gdmp helper builds a problem with two experts, two
 * alternatives, one criterion and one structure per expert of the given type, stored in the JUnit
 * temporary folder.
 */
package brilato.gdmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.decisionmatrix.DecisionMatrix;
import brilato.domain.fuzzyset.FuzzySet;
import brilato.fpr.FPR;
import brilato.structure.service.StructureService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GDMPTest {

	@TempDir
	Path folder;

	/**
	 * Creates structures by their type id, both for the helper and for GDMP.read.
	 */
	private final StructureService structures = new StructureService();

	/**
	 * There is one preference per expert for the single criterion, each sized for the two
	 * alternatives.
	 */
	private GDMP gdmp(String structure, String file) {
		GDMP gdmp = new GDMP();
		gdmp.set("experts", new ArrayList<>(List.of("Ann", "Bob")));
		gdmp.set("alternatives", new ArrayList<>(List.of("x", "y")));
		gdmp.setCriteria(new ArrayList<>(List.of("price")));
		gdmp.setStructure(structure);
		gdmp.setFile(folder.resolve(file).toString());
		for (int i = 0; i < 2; i++) {
			gdmp.getPreferences().add(structures.createStructure(structure, 2));
		}
		return gdmp;
	}

	@Test
	void writesAndReadsBackAFileAlsoByItsURL() throws IOException {
		GDMP gdmp = gdmp(FPR.ID, "a.gdmp");
		// The second preference belongs to Bob, whose value is checked after reading.
		gdmp.getPreferences().get(1).setValue(0, 1, 0.75);
		gdmp.write();
		// The path and its file: URI must both read the same file. The file read back is reported
		// as the plain path in either case.
		for (String location : List.of(gdmp.getFile(), Path.of(gdmp.getFile()).toUri().toString())) {
			GDMP read = GDMP.read(location, structures);
			assertEquals(gdmp.getFile(), read.getFile());
			assertEquals("a.gdmp", read.getSimpleName());
			assertEquals(List.of("Ann", "Bob"), read.getExperts());
			assertEquals(List.of("price"), read.getCriteria());
			assertEquals(0.75, read.getPreference("Bob", "price").getValue(0, 1));
			// A problem that has just been read has no unsaved changes.
			assertFalse(read.hasChanges());
		}
	}

	@Test
	void keepsTheDomainsOfADecisionMatrixAndTheirAssignment() throws IOException {
		GDMP gdmp = gdmp(DecisionMatrix.ID, "dm.gdmp");
		FuzzySet quality = new FuzzySet("quality", List.of("bad", "fair", "good"));
		gdmp.getDomains().add(quality);
		gdmp.getPreferences().get(0).setDomain(new Object[] { 0, 1 }, quality);
		gdmp.write();
		GDMP read = GDMP.read(gdmp.getFile(), structures);
		// The cell's domain must be the very object in the problem's domain list, not an equal
		// copy.
		assertSame(read.getDomain("quality"), read.getPreferences().get(0).getDomain(new Object[] { 0, 1 }));
	}

	@Test
	void refusesAMalformedFile() throws IOException {
		GDMP gdmp = gdmp(FPR.ID, "ok.gdmp");
		gdmp.write();
		String ok = Files.readString(Path.of(gdmp.getFile()));
		// Each variant breaks one thing: a wrong key name, a missing or a repeated criteria line,
		// more experts than stored preferences, an unknown structure id, a value that is not a
		// number, unreadable domain content, and text with no key.
		for (String malformed : List.of(ok.replace("experts=", "expert="), ok.replace("criteria=price\n", ""),
				ok + "criteria=price\n", ok.replace("experts=Ann;Bob", "experts=Ann;Bob;Cid"),
				ok.replace("structure=" + FPR.ID, "structure=unknown"), ok.replace("0.5,NaN", "0.5,high"),
				ok.replace("domains=", "domains=something"), "no key")) {
			Path file = Files.writeString(folder.resolve("bad.gdmp"), malformed);
			assertThrows(IOException.class, () -> GDMP.read(file.toString(), structures), malformed);
		}
		// A file that does not exist fails the same way as a malformed one.
		assertThrows(IOException.class, () -> GDMP.read(folder.resolve("missing.gdmp").toString(), structures));
	}

	@Test
	void canBeSavedOnlyWithChanges() {
		GDMP gdmp = gdmp(FPR.ID, "c.gdmp");
		// A null problem cannot be saved, and neither can one without changes.
		assertFalse(GDMP.checkCanSave(null));
		assertFalse(GDMP.checkCanSave(gdmp));
		gdmp.setChanges(true);
		assertTrue(GDMP.checkCanSave(gdmp));
	}
}
