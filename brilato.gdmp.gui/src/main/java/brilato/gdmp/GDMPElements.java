package brilato.gdmp;

/** The keys of a GDMP file, in the order they are written. */
public enum GDMPElements {
	experts, alternatives, criteria, structure, domains, preferences
}
