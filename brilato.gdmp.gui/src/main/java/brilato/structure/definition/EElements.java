package brilato.structure.definition;

/** The elements a structure registry defines. */
public enum EElements {
	id, name
}
