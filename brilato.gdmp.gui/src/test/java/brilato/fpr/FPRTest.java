/*
 * Tests the fuzzy preference relation: grouping several relations by their mean, ranking
 * alternatives by dominance, completing missing values, random generation, adding and removing
 * alternatives, and reading back its own text. Each test builds relations from square arrays
 * through the fpr helper, with NaN standing for an unknown value. Ranked results are compared as
 * text, where xN names the alternative at index N−1.
 */
package brilato.fpr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.structure.Structure;
import brilato.structure.ranking.AlternativeRanking;

import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

class FPRTest {

	/**
	 * Sizes the relation by the row count and reads values[i][j] for every j below that count, so
	 * the array must be square.
	 */
	private static FPR fpr(double[][] values) {
		FPR fpr = new FPR(values.length);
		for (int i = 0; i < values.length; i++) {
			for (int j = 0; j < values.length; j++) {
				fpr.setValue(i, j, values[i][j]);
			}
		}
		return fpr;
	}

	/**
	 * Orders the structure's ranking and writes it as text, best first: "x2 > x1 > x3" puts the
	 * alternative at index 1 first.
	 */
	private static String ranking(Structure structure) {
		return AlternativeRanking.orderedAlternativesRankingToString(
				AlternativeRanking.orderRanking(structure.createRanking().getAlternativesRanking()));
	}

	@Test
	void groupsByTheMeanOfTheGivenValues() {
		double n = Double.NaN;
		FPR a = fpr(new double[][] { { 0.5, 0.2, n }, { 0.8, 0.5, n }, { n, n, 0.5 } });
		FPR b = fpr(new double[][] { { 0.5, 0.6, n }, { 0.4, 0.5, 0.9 }, { n, n, 0.5 } });
		// Both a and b are passed as the group. Each cell is averaged over the relations that know
		// it.
		Structure group = a.groupPreferences(2, 3, 1, new Structure[] { a, b });
		// Both know (0,1): (0.2 + 0.6) / 2 = 0.4.
		assertEquals(0.4, group.getValue(0, 1), 1e-9);
		// Only b knows (1,2), so a's NaN is left out and the mean is b's 0.9.
		assertEquals(0.9, group.getValue(1, 2), 1e-9);
		assertTrue(Double.isNaN(group.getValue(0, 2)));
	}

	@Test
	void ranksByDominanceBestFirstWithTiesAndUnknownLast() {
		double n = Double.NaN;
		// Index 1 is preferred over both others (0.6 and 1), and index 2 over neither (0.1 and 0),
		// giving x2 > x1 > x3.
		assertEquals("x2 > x1 > x3", ranking(fpr(new double[][] { { 0.5, 0.4, 0.9 }, { 0.6, 0.5, 1 }, { 0.1, 0, 0.5 } })));
		// Identical rows tie, and a tie is written with "=".
		assertEquals("x1 = x2 > x3", ranking(fpr(new double[][] { { 0.5, 0.5, 0.7 }, { 0.5, 0.5, 0.7 }, { 0.3, 0.3, 0.5 } })));
		// Only x3 has a known value against another alternative, so it comes first; x1 and x2 know
		// nothing and share the last place.
		assertEquals("x3 > x1 = x2", ranking(fpr(new double[][] { { 0.5, n, n }, { n, 0.5, n }, { 0.2, n, 0.5 } })));
	}

	@Test
	void completesOnlyTheMissingValuesByAdditiveConsistency() {
		double n = Double.NaN;
		// From (0,1)=0.7 and (1,2)=0.6: (1,0) = 1 − 0.7 = 0.3, (0,2) = 0.7 + 0.6 − 0.5 = 0.8,
		// (2,1) = 1 − 0.6 = 0.4 and (2,0) = 1 − 0.8 = 0.2.
		FPR fpr = fpr(new double[][] { { 0.5, 0.7, n }, { n, 0.5, 0.6 }, { n, n, 0.5 } });
		fpr.complete();
		// A given value is kept as it was, not recomputed.
		assertEquals(0.7, fpr.getValue(0, 1), 1e-9);
		assertEquals(0.3, fpr.getValue(1, 0), 1e-9);
		assertEquals(0.8, fpr.getValue(0, 2), 1e-9);
		assertEquals(0.4, fpr.getValue(2, 1), 1e-9);
		assertEquals(0.2, fpr.getValue(2, 0), 1e-9);

		// 1 + 1 − 0.5 = 1.5 falls outside the unit interval, so the asserted result is 1.
		FPR clipped = fpr(new double[][] { { 0.5, 1, n }, { n, 0.5, 1 }, { n, n, 0.5 } });
		clipped.complete();
		assertEquals(1, clipped.getValue(0, 2), 1e-9);

		// With no known value nothing can be derived, and the unknown cells stay NaN.
		FPR empty = new FPR(3);
		empty.complete();
		assertTrue(Double.isNaN(empty.getValue(0, 1)));
	}

	@Test
	void generatesRandomValuesInTheUnitIntervalOffTheDiagonal() {
		FPR fpr = new FPR(4);
		// A fixed seed makes the drawn values the same on every run.
		fpr.generateRandom(new Random(1));
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				double value = fpr.getValue(i, j);
				assertTrue(i == j ? value == 0.5 : value >= 0 && value <= 1, i + "," + j + "=" + value);
			}
		}
	}

	@Test
	void addsAndRemovesAnAlternativeKeepingTheOtherValues() {
		FPR fpr = fpr(new double[][] { { 0.5, 0.1, 0.2 }, { 0.3, 0.5, 0.4 }, { 0.6, 0.7, 0.5 } });
		// The new alternative gets index 3, with 0.5 on its diagonal and unknown values against
		// the others, while the old cells keep their values.
		fpr.addAlternative();
		assertEquals(4, fpr.getRows());
		assertEquals(0.5, fpr.getValue(3, 3));
		assertTrue(Double.isNaN(fpr.getValue(0, 3)));
		assertEquals(0.4, fpr.getValue(1, 2));
		// Removing index 1 moves index 2 down: the old (0,2)=0.2 becomes (0,1) and the old
		// (2,0)=0.6 becomes (1,0).
		fpr.removeAlternative(1);
		assertEquals(3, fpr.getCols());
		assertEquals(0.2, fpr.getValue(0, 1));
		assertEquals(0.6, fpr.getValue(1, 0));
	}

	@Test
	void itsTextHoldsNoSemicolonAndReadsBack() {
		FPR fpr = fpr(new double[][] { { 0.5, 0.25 }, { Double.NaN, 0.5 } });
		String text = fpr.toString();
		assertFalse(text.contains(";"));
		FPR read = new FPR(2);
		read.read(text, List.of());
		assertEquals(text, read.toString());
		// Text of a 2×2 relation is refused by a 3×3 one.
		assertThrows(IllegalArgumentException.class, () -> new FPR(3).read(text, List.of()));
		// Rows are separated by "|" and values by ",", and a value that is not a number is
		// refused.
		assertThrows(IllegalArgumentException.class, () -> new FPR(2).read("0.5,x|0.5,0.5", List.of()));
	}
}
