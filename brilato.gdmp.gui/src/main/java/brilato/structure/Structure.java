package brilato.structure;

import brilato.domain.Domain;
import brilato.structure.ranking.AbstractDominanceRanking;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The preferences an expert gives on a criterion: a matrix of values, NaN where none is given.
 * Its text form (toString, read back by {@link #read(String, List)}) holds rows separated by
 * '|' and values by ',', a value followed by ':' and the name of its domain when it has one.
 */
public abstract class Structure {

	private static final String ROW_SEPARATOR = "|";
	private static final String VALUE_SEPARATOR = ",";
	private static final String DOMAIN_SEPARATOR = ":";

	protected final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	protected double[][] values;

	protected Structure(int rows, int cols) {
		values = new double[rows][cols];
		Arrays.stream(values).forEach(row -> Arrays.fill(row, Double.NaN));
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	public int getRows() {
		return values.length;
	}

	public int getCols() {
		return values.length == 0 ? 0 : values[0].length;
	}

	public double getValue(int row, int col) {
		return values[row][col];
	}

	public void setValue(int row, int col, double value) {
		double old = values[row][col];
		values[row][col] = value;
		changeSupport.firePropertyChange("value", old, value);
	}

	/** The keys of this structure type in preferences.ini: its chart functions and its module bindings. */
	public abstract String[] getPreferencesKeys();

	public abstract Structure createDefaultStructure(int numAlternatives, int numCriteria);

	/** The aggregation of the first n structures (n per criterion when numCriteria is more than one). */
	public abstract Structure groupPreferences(int n, int numAlternatives, int numCriteria, Structure[] preferences);

	public abstract AbstractDominanceRanking createRanking();

	public abstract void addAlternative();

	public abstract void removeAlternative(int alternative);

	/** The domain of the cell {row, col}, null when it has none. */
	public Domain getDomain(Object[] cell) {
		return null;
	}

	public void setDomain(Object[] cell, Domain domain) {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " takes no domains");
	}

	public void removeDomain(Domain domain) {
	}

	/** The mean of the values that are given, NaN when none is. */
	protected static double mean(double... values) {
		return Arrays.stream(values).filter(v -> !Double.isNaN(v)).average().orElse(Double.NaN);
	}

	@Override
	public String toString() {
		List<String> rows = new ArrayList<>();
		for (int row = 0; row < getRows(); row++) {
			List<String> cells = new ArrayList<>();
			for (int col = 0; col < getCols(); col++) {
				Domain domain = getDomain(new Object[] { row, col });
				cells.add(values[row][col] + (domain != null ? DOMAIN_SEPARATOR + domain.getId() : ""));
			}
			rows.add(String.join(VALUE_SEPARATOR, cells));
		}
		return String.join(ROW_SEPARATOR, rows);
	}

	/**
	 * Reads the values of the text form into this structure, whose size it must have.
	 *
	 * @throws IllegalArgumentException when the text is malformed or names an unknown domain
	 */
	public void read(String text, List<Domain> domains) {
		String[] rows = text.split("\\" + ROW_SEPARATOR, -1);
		if (rows.length != getRows()) {
			throw new IllegalArgumentException("Expected " + getRows() + " rows: " + text);
		}
		for (int row = 0; row < rows.length; row++) {
			String[] cells = rows[row].split(VALUE_SEPARATOR, -1);
			if (cells.length != getCols()) {
				throw new IllegalArgumentException("Expected " + getCols() + " values: " + rows[row]);
			}
			for (int col = 0; col < cells.length; col++) {
				String[] cell = cells[col].split(DOMAIN_SEPARATOR, 2);
				values[row][col] = Double.parseDouble(cell[0]);
				if (cell.length == 2) {
					setDomain(new Object[] { row, col }, domains.stream().filter(d -> d.getId().equals(cell[1])).findFirst()
							.orElseThrow(() -> new IllegalArgumentException("Unknown domain " + cell[1])));
				}
			}
		}
	}
}
