package brilato.structure.ranking;

import java.util.Arrays;
import java.util.Comparator;

/** An alternative (by its index) with its dominance degree. */
public class AlternativeRanking {

	private final int alternative;
	private final double value;

	public AlternativeRanking(int alternative, double value) {
		this.alternative = alternative;
		this.value = value;
	}

	/** The value used to order: an unknown degree ranks below every known one. */
	private double rankValue() {
		return Double.isNaN(value) ? Double.NEGATIVE_INFINITY : value;
	}

	/** The ranking ordered from the best alternative to the worst; ties keep the alternatives' order. */
	public static AlternativeRanking[] orderRanking(AlternativeRanking[] ranking) {
		AlternativeRanking[] ordered = ranking.clone();
		Arrays.sort(ordered, Comparator.comparingDouble(AlternativeRanking::rankValue).reversed());
		return ordered;
	}

	/** The ordered ranking as text, alternatives named x1..xn: "x2 > x1 = x3". */
	public static String orderedAlternativesRankingToString(AlternativeRanking[] ordered) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < ordered.length; i++) {
			if (i > 0) {
				text.append(ordered[i - 1].rankValue() == ordered[i].rankValue() ? " = " : " > ");
			}
			text.append('x').append(ordered[i].alternative + 1);
		}
		return text.toString();
	}
}
