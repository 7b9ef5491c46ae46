package brilato.structure.ranking;

/** Ranks the alternatives of a structure by their dominance degree. */
public abstract class AbstractDominanceRanking {

	/** The dominance degree of each alternative, NaN when nothing is known of it. */
	protected abstract double[] getDominanceDegrees();

	public AlternativeRanking[] getAlternativesRanking() {
		double[] degrees = getDominanceDegrees();
		AlternativeRanking[] ranking = new AlternativeRanking[degrees.length];
		for (int alternative = 0; alternative < degrees.length; alternative++) {
			ranking[alternative] = new AlternativeRanking(alternative, degrees[alternative]);
		}
		return ranking;
	}
}
