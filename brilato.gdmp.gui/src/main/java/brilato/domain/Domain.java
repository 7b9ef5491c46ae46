package brilato.domain;

import brilato.domain.fuzzyset.FuzzySet;

/** A domain in which an expert expresses a value; its id is the name the user gave it. */
public abstract class Domain {

	protected static final String SEPARATOR = ":";

	protected final String id;

	protected Domain(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/** The domain as a line of text (no ';' nor line break): its type id first. */
	public abstract String toStringFile();

	/**
	 * Reads a domain written by {@link #toStringFile()}.
	 *
	 * @throws IllegalArgumentException when the text is no domain
	 */
	public static Domain fromStringFile(String text) {
		if (text.startsWith(FuzzySet.TYPE + SEPARATOR)) {
			return FuzzySet.read(text);
		}
		throw new IllegalArgumentException("Unknown domain: " + text);
	}
}
