package brilato.fpr;

import brilato.structure.Structure;
import brilato.structure.ranking.AbstractDominanceRanking;

import java.util.Random;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;

/**
 * A fuzzy preference relation over n alternatives: value (i, j) in [0,1] is the degree to which
 * alternative i is preferred to j; the diagonal is 0.5 and a missing value is NaN.
 */
public class FPR extends Structure {

	public static final String ID = "brilato.fpr";

	private static final double INDIFFERENCE = 0.5;

	public FPR(int alternatives) {
		super(alternatives, alternatives);
		for (int i = 0; i < alternatives; i++) {
			values[i][i] = INDIFFERENCE;
		}
	}

	@Override
	public String[] getPreferencesKeys() {
		return new String[] { "fpr.chart.functions", "fpr.module.bindings" };
	}

	@Override
	public Structure createDefaultStructure(int numAlternatives, int numCriteria) {
		return new FPR(numAlternatives);
	}

	/** The mean, value by value, of all the given relations. */
	@Override
	public Structure groupPreferences(int n, int numAlternatives, int numCriteria, Structure[] preferences) {
		FPR group = new FPR(numAlternatives);
		for (int i = 0; i < numAlternatives; i++) {
			for (int j = 0; j < numAlternatives; j++) {
				int row = i, col = j;
				group.values[i][j] = mean(IntStream.range(0, preferences.length)
						.mapToDouble(k -> preferences[k].getValue(row, col)).toArray());
			}
		}
		return group;
	}

	/** Each alternative's dominance degree: the mean of its preferences over the others. */
	@Override
	public AbstractDominanceRanking createRanking() {
		return new AbstractDominanceRanking() {
			@Override
			protected double[] getDominanceDegrees() {
				return IntStream.range(0, getRows()).mapToDouble(i -> mean(IntStream.range(0, getCols())
						.filter(j -> j != i).mapToDouble(j -> values[i][j]).toArray())).toArray();
			}
		};
	}

	@Override
	public void addAlternative() {
		FPR wider = new FPR(getRows() + 1);
		for (int i = 0; i < getRows(); i++) {
			System.arraycopy(values[i], 0, wider.values[i], 0, getCols());
		}
		values = wider.values;
	}

	@Override
	public void removeAlternative(int alternative) {
		values = IntStream.range(0, getRows()).filter(i -> i != alternative).mapToObj(i -> IntStream
				.range(0, getCols()).filter(j -> j != alternative).mapToDouble(j -> values[i][j]).toArray())
				.toArray(double[][]::new);
	}

	/** Gives every value off the diagonal a random value in [0,1], with two decimals. */
	public void generateRandom(Random random) {
		for (int i = 0; i < getRows(); i++) {
			for (int j = 0; j < getCols(); j++) {
				if (i != j) {
					setValue(i, j, Math.round(random.nextDouble() * 100) / 100.0);
				}
			}
		}
	}

	/**
	 * Fills the missing values from the given ones by additive consistency: (i, k) is estimated as
	 * 1 - (k, i) and as (i, j) + (j, k) - 0.5 through every other alternative j, the mean of the
	 * estimates kept in [0,1]. Rounds repeat while a round fills a value.
	 */
	public void complete() {
		boolean filled = true;
		while (filled) {
			filled = false;
			double[][] known = new double[getRows()][];
			for (int i = 0; i < getRows(); i++) {
				known[i] = values[i].clone();
			}
			for (int i = 0; i < getRows(); i++) {
				for (int k = 0; k < getCols(); k++) {
					if (Double.isNaN(known[i][k])) {
						int from = i, to = k;
						DoubleStream transitive = IntStream.range(0, getRows()).filter(j -> j != from && j != to)
								.mapToDouble(j -> known[from][j] + known[j][to] - INDIFFERENCE);
						double estimate = mean(DoubleStream.concat(transitive, DoubleStream.of(1 - known[to][from])).toArray());
						if (!Double.isNaN(estimate)) {
							setValue(i, k, Math.min(1, Math.max(0, estimate)));
							filled = true;
						}
					}
				}
			}
		}
	}
}
