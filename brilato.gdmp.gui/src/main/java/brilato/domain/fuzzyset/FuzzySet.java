package brilato.domain.fuzzyset;

import brilato.domain.Domain;

import java.util.Arrays;
import java.util.List;

/**
 * A fuzzy linguistic domain: its labels are triangular fuzzy numbers uniformly distributed on
 * [0,1] in the order given, so the set is symmetric and uniform. One fuzzy set of the GDMP may be
 * its unification domain.
 */
public class FuzzySet extends Domain {

	public static final String TYPE = "brilato.domain.fuzzyset";

	private static final String LABEL_SEPARATOR = ",";

	private final List<String> labels;
	private boolean unification;

	public FuzzySet(String id, List<String> labels) {
		super(id);
		this.labels = List.copyOf(labels);
	}

	public List<String> getLabels() {
		return labels;
	}

	/** A basic linguistic term set: triangular, uniform and symmetric labels of odd number (three or more). */
	public boolean isBLTS() {
		return labels.size() >= 3 && labels.size() % 2 == 1;
	}

	public boolean isUnification() {
		return unification;
	}

	public void setIsUnification(boolean unification) {
		this.unification = unification;
	}

	@Override
	public String toStringFile() {
		return String.join(SEPARATOR, TYPE, id, Boolean.toString(unification), String.join(LABEL_SEPARATOR, labels));
	}

	/**
	 * Reads a fuzzy set written by {@link #toStringFile()}.
	 *
	 * @throws IllegalArgumentException when the text is malformed
	 */
	public static FuzzySet read(String text) {
		String[] parts = text.split(SEPARATOR, -1);
		if (parts.length != 4 || !TYPE.equals(parts[0]) || parts[1].isEmpty() || parts[3].isEmpty()
				|| !parts[2].matches("true|false")) {
			throw new IllegalArgumentException("Malformed fuzzy set: " + text);
		}
		FuzzySet fuzzySet = new FuzzySet(parts[1], Arrays.asList(parts[3].split(LABEL_SEPARATOR, -1)));
		fuzzySet.setIsUnification(Boolean.parseBoolean(parts[2]));
		return fuzzySet;
	}
}
