/*
 * Keeps the inherited value matrix alongside a same-shaped matrix of domains, one per cell, and
 * resizes both together when an alternative is added or removed. The group matrix averages, cell
 * by cell, row 0 of every expert's matrix for each criterion, and the ranking averages each
 * column. Domain changes go through setDomain, which fires a "domain" property change;
 * removeDomain clears every cell holding a given domain the same way.
 */
package brilato.decisionmatrix;

import brilato.domain.Domain;
import brilato.structure.Structure;
import brilato.structure.ranking.AbstractDominanceRanking;

import java.util.Arrays;
import java.util.stream.IntStream;

/**
 * A decision matrix: the value of each alternative (column) on each criterion (row), each value
 * expressed in a domain of the GDMP. One per expert and criterion is 1 x alternatives.
 */
public class DecisionMatrix extends Structure {

	public static final String ID = "brilato.decisionmatrix";

	/**
	 * Starts with every cell null, one slot per value cell; removeDomain puts cells back to null.
	 */
	private Domain[][] domains;

	public DecisionMatrix(int rows, int cols) {
		super(rows, cols);
		domains = new Domain[rows][cols];
	}

	@Override
	public String[] getPreferencesKeys() {
		return new String[] { "decisionmatrix.chart.functions", "decisionmatrix.module.bindings" };
	}

	@Override
	public Structure createDefaultStructure(int numAlternatives, int numCriteria) {
		// Rows are criteria and columns alternatives, so the arguments swap: 3 alternatives and 2
		// criteria give a 2 x 3 matrix.
		return new DecisionMatrix(numCriteria, numAlternatives);
	}

	/** One row per criterion: the mean, value by value, over the n groups of numCriteria matrices. */
	@Override
	public Structure groupPreferences(int n, int numAlternatives, int numCriteria, Structure[] preferences) {
		DecisionMatrix group = new DecisionMatrix(numCriteria, numAlternatives);
		for (int criterion = 0; criterion < numCriteria; criterion++) {
			for (int col = 0; col < numAlternatives; col++) {
				// These are final copies for the lambda below. There, index i * numCriteria + row
				// picks expert i's matrix for this criterion: with 2 criteria, expert 1's matrix
				// for criterion 0 is at index 2.
				int row = criterion, alternative = col;
				group.values[row][col] = mean(IntStream.range(0, n)
						.mapToDouble(i -> preferences[i * numCriteria + row].getValue(0, alternative)).toArray());
			}
		}
		return group;
	}

	/** Each alternative's dominance degree: the mean of its values over the criteria. */
	@Override
	public AbstractDominanceRanking createRanking() {
		return new AbstractDominanceRanking() {
			@Override
			protected double[] getDominanceDegrees() {
				// For each column, averages that alternative's values down every row.
				return IntStream.range(0, getCols()).mapToDouble(col -> mean(IntStream.range(0, getRows())
						.mapToDouble(row -> values[row][col]).toArray())).toArray();
			}
		};
	}

	@Override
	public void addAlternative() {
		for (int row = 0; row < getRows(); row++) {
			values[row] = Arrays.copyOf(values[row], values[row].length + 1);
			// A new alternative's value starts as NaN (missing), and copyOf pads its domain slot
			// with null.
			values[row][values[row].length - 1] = Double.NaN;
			domains[row] = Arrays.copyOf(domains[row], domains[row].length + 1);
		}
	}

	@Override
	public void removeAlternative(int alternative) {
		for (int row = 0; row < getRows(); row++) {
			int r = row;
			// r is a final copy of row for the lambdas. Values and domains drop the same column,
			// so the two rows keep equal widths.
			values[row] = IntStream.range(0, values[row].length).filter(col -> col != alternative)
					.mapToDouble(col -> values[r][col]).toArray();
			domains[row] = IntStream.range(0, domains[row].length).filter(col -> col != alternative)
					.mapToObj(col -> domains[r][col]).toArray(Domain[]::new);
		}
	}

	public Domain getDomain(int row, int col) {
		return domains[row][col];
	}

	public void setDomain(int row, int col, Domain domain) {
		Domain old = domains[row][col];
		domains[row][col] = domain;
		changeSupport.firePropertyChange("domain", old, domain);
	}

	@Override
	public Domain getDomain(Object[] cell) {
		return getDomain((int) cell[0], (int) cell[1]);
	}

	@Override
	public void setDomain(Object[] cell, Domain domain) {
		setDomain((int) cell[0], (int) cell[1], domain);
	}

	@Override
	public void removeDomain(Domain domain) {
		for (int row = 0; row < getRows(); row++) {
			for (int col = 0; col < getCols(); col++) {
				// Calling equals on the argument makes empty (null) cells simply not match.
				if (domain.equals(domains[row][col])) {
					// Going through setDomain fires one change event for each cleared cell.
					setDomain(row, col, null);
				}
			}
		}
	}
}
