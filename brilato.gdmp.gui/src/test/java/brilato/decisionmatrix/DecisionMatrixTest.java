/*
 * Tests the decision matrix in three ways: how experts' rows are aggregated per criterion and the
 * ranking that results, how cell domains move as alternatives are added and removed, and how the
 * text form is read back with its domains.
 */
package brilato.decisionmatrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.domain.Domain;
import brilato.domain.fuzzyset.FuzzySet;
import brilato.structure.Structure;
import brilato.structure.ranking.AlternativeRanking;

import java.util.List;

import org.junit.jupiter.api.Test;

class DecisionMatrixTest {

	private static DecisionMatrix row(double... values) {
		DecisionMatrix dm = new DecisionMatrix(1, values.length);
		for (int col = 0; col < values.length; col++) {
			dm.setValue(0, col, values[col]);
		}
		return dm;
	}

	@Test
	void groupsOneRowPerCriterionAndRanksByTheMeanOverCriteria() {
		// two experts, two criteria: e1c1, e1c2, e2c1, e2c2
		Structure[] preferences = { row(1, 2, 3), row(6, 0, Double.NaN), row(3, 4, 5), row(2, 0, 1) };
		// n = 2 experts, 3 alternatives and 2 criteria: group cell (c, x) is the mean of both
		// experts' values with NaN skipped, e.g. (1, 2) = mean(NaN, 1) = 1.
		Structure group = preferences[0].groupPreferences(2, 3, 2, preferences);
		assertEquals(2, group.getRows());
		assertEquals(2, group.getValue(0, 0));
		assertEquals(4, group.getValue(1, 0));
		assertEquals(1, group.getValue(1, 2));
		// The group rows are c1 [2,3,4] and c2 [4,0,1]; their means over criteria are 3, 1.5 and
		// 2.5, which gives x1 > x3 > x2.
		assertEquals("x1 > x3 > x2", AlternativeRanking.orderedAlternativesRankingToString(
				AlternativeRanking.orderRanking(group.createRanking().getAlternativesRanking())));
	}

	@Test
	void theDomainOfACellFollowsItsAlternative() {
		Domain d1 = new FuzzySet("d1", List.of("low", "medium", "high"));
		Domain d2 = new FuzzySet("d2", List.of("bad", "good"));
		DecisionMatrix dm = row(0.1, 0.2, 0.3);
		dm.setDomain(0, 0, d1);
		dm.setDomain(new Object[] { 0, 2 }, d2);
		dm.addAlternative();
		assertNull(dm.getDomain(0, 3));
		assertTrue(Double.isNaN(dm.getValue(0, 3)));
		// Removing alternative 1 shifts column 2, with its value and its domain, to column 1.
		dm.removeAlternative(1);
		assertSame(d1, dm.getDomain(new Object[] { 0, 0 }));
		assertSame(d2, dm.getDomain(0, 1));
		assertEquals(0.3, dm.getValue(0, 1));
		dm.removeDomain(d1);
		assertNull(dm.getDomain(0, 0));
		assertSame(d2, dm.getDomain(0, 1));
	}

	@Test
	void itsTextKeepsTheDomainsAndReadsBack() {
		Domain d1 = new FuzzySet("very good", List.of("a", "b", "c"));
		DecisionMatrix dm = row(0.5, Double.NaN);
		dm.setDomain(0, 1, d1);
		DecisionMatrix read = new DecisionMatrix(1, 2);
		read.read(dm.toString(), List.of(d1));
		assertSame(d1, read.getDomain(0, 1));
		assertNull(read.getDomain(0, 0));
		assertEquals(0.5, read.getValue(0, 0));
		// The text names domain "very good", so reading it with an empty domain list must fail.
		assertThrows(IllegalArgumentException.class, () -> new DecisionMatrix(1, 2).read(dm.toString(), List.of()));
	}
}
