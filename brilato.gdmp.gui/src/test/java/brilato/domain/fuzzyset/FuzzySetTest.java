/*
 * Tests which fuzzy sets count as basic linguistic term sets, and that the file text round-trips
 * through Domain.fromStringFile while malformed text is rejected.
 */
package brilato.domain.fuzzyset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.domain.Domain;

import java.util.List;

import org.junit.jupiter.api.Test;

class FuzzySetTest {

	@Test
	void isABasicLinguisticTermSetWithAnOddNumberOfThreeOrMoreLabels() {
		assertTrue(new FuzzySet("d", List.of("l", "m", "h")).isBLTS());
		// Four labels is an even number and one label is fewer than three, so neither set is a
		// BLTS.
		assertFalse(new FuzzySet("d", List.of("l", "m", "h", "vh")).isBLTS());
		assertFalse(new FuzzySet("d", List.of("one")).isBLTS());
	}

	@Test
	void readsBackItsFileText() {
		FuzzySet fuzzySet = new FuzzySet("quality", List.of("bad", "fair", "good"));
		fuzzySet.setIsUnification(true);
		FuzzySet read = (FuzzySet) Domain.fromStringFile(fuzzySet.toStringFile());
		assertEquals("quality", read.getId());
		assertEquals(List.of("bad", "fair", "good"), read.getLabels());
		assertTrue(read.isUnification());
		// Each of these is rejected in turn: another type prefix, a flag that is neither true nor
		// false, an empty id and an empty label list.
		for (String malformed : List.of("other:quality:false:a,b", FuzzySet.TYPE + ":quality:maybe:a,b",
				FuzzySet.TYPE + "::false:a,b", FuzzySet.TYPE + ":quality:false:")) {
			assertThrows(IllegalArgumentException.class, () -> Domain.fromStringFile(malformed), malformed);
		}
	}
}
