/*
 * Shows a structure as a KTable in which row 0 and column 0 are headers and every other cell maps
 * to the structure's value one row and one column up and to the left. setElements must run before
 * the table shows anything, since the model reports no rows or columns without a structure. Edits
 * go back into the structure, and a click on a header records the selected alternative or
 * criterion in domainComposite, redraws to highlight it and raises the selection event.
 */
package brilato.structure.gui.composite;

import brilato.structure.Structure;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;
import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableCellSelectionAdapter;
import de.kupzog.ktable.KTableDefaultModel;
import de.kupzog.ktable.editors.KTableCellEditorText;
import de.kupzog.ktable.renderers.FixedCellRenderer;
import de.kupzog.ktable.renderers.TextCellRenderer;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.wb.swt.ResourceManager;

/**
 * An editable matrix of a structure's values: alternatives in the columns, a header row and column.
 * An edited value is set in the structure and raises the matrix's Modify event; a click on a header
 * selects its alternative or criterion.
 */
public abstract class MatrixStructureComposite extends StructureComposite {

	/**
	 * Pixel size of every cell, headers included.
	 */
	private static final int CELL_WIDTH = 56;
	private static final int CELL_HEIGHT = 26;

	/**
	 * Headers, the selected header, editable values and fixed values are told apart by background
	 * color alone.
	 */
	private final FixedCellRenderer header = renderer(new FixedCellRenderer(0), 139, 157, 195);
	private final FixedCellRenderer selectedHeader = renderer(new FixedCellRenderer(0), 0, 94, 255);
	private final TextCellRenderer editableValue = renderer(new TextCellRenderer(0), 255, 255, 255);
	private final TextCellRenderer fixedValue = renderer(new TextCellRenderer(0), 223, 227, 238);

	private KTable table;
	private Structure structure;
	private boolean editable;

	private static <T extends TextCellRenderer> T renderer(T renderer, int red, int green, int blue) {
		renderer.setBackground(ResourceManager.getColor(red, green, blue));
		return renderer;
	}

	/** The header of a row: the alternative or criterion it shows. */
	protected abstract String getRowHeader(int row);

	/** Whether a value can be entered in the cell. */
	protected abstract boolean isEditableCell(int row, int col);

	/** Whether the value can be entered. */
	protected abstract boolean isValidValue(double value);

	protected int getRows() {
		return structure.getRows();
	}

	@Override
	public void createContents() {
		table = new KTable(domainComposite, SWT.NONE);
		table.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		table.setModel(new Model());
		table.addCellSelectionListener(new KTableCellSelectionAdapter() {
			@Override
			public void fixedCellSelected(int col, int row, int statemask) {
				// Headers read like x3 or c2, where the number after the first character is
				// 1-based, so x3 selects alternative index 2; the empty corner is skipped.
				String content = (String) table.getModel().getContentAt(col, row);
				if ((row == 0 || col == 0) && !content.isEmpty()) {
					int index = Integer.parseInt(content.substring(1)) - 1;
					// The index is stored before notifySelectionChange, which copies it into the
					// event's detail.
					if (content.startsWith("x")) {
						setSelectionIndexAlternative(index);
					} else {
						// Any header not starting with x counts as a criterion.
						setSelectionIndexCriterion(index);
					}
					domainComposite.notifySelectionChange(structure, content);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setElements(Object... elements) {
		// Elements come as structure, alternatives list, criteria list; the table is laid out
		// again since its size may change.
		structure = (Structure) elements[0];
		alternatives = (List<String>) elements[1];
		criteria = (List<String>) elements[2];
		table.requestLayout();
		table.redraw();
	}

	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
		table.redraw();
	}

	@Override
	public void setSelectionIndexAlternative(int selectionIndex) {
		domainComposite.selectionIndexAlternative = selectionIndex;
		table.redraw();
	}

	@Override
	public void setSelectionIndexCriterion(int selectionIndex) {
		domainComposite.selectionIndexCriterion = selectionIndex;
		table.redraw();
	}

	/**
	 * No header ever reads x0 or c0, so an index of -1 highlights nothing.
	 */
	private boolean isSelected(String header) {
		return header.equals("x" + (domainComposite.selectionIndexAlternative + 1))
				|| header.equals("c" + (domainComposite.selectionIndexCriterion + 1));
	}

	private class Model extends KTableDefaultModel {

		/**
		 * A single click opens the text editor.
		 */
		private final KTableCellEditorText editor = new KTableCellEditorText() {
			@Override
			public int getActivationSignals() {
				return SINGLECLICK;
			}
		};

		@Override
		public Object doGetContentAt(int col, int row) {
			// Row 0 reads x1 to xn over the value columns, with an empty corner.
			if (row == 0) {
				return col == 0 ? "" : "x" + col;
			}
			if (col == 0) {
				return getRowHeader(row - 1);
			}
			double value = structure.getValue(row - 1, col - 1);
			// A missing value (NaN) shows as an empty cell, any other with two decimals.
			return Double.isNaN(value) ? "" : String.format("%.2f", value);
		}

		@Override
		public void doSetContentAt(int col, int row, Object content) {
			double value;
			try {
				// A blank entry clears the value to NaN, and a comma counts as the decimal point,
				// so 0,5 becomes 0.5; unparsable text is dropped with no change.
				value = ((String) content).isBlank() ? Double.NaN : Double.parseDouble(((String) content).trim().replace(',', '.'));
			} catch (NumberFormatException e) {
				return;
			}
			// Double.compare treats NaN as equal to NaN, so clearing an empty cell, like entering
			// the same value again, neither sets a value nor raises Modify.
			if ((Double.isNaN(value) || isValidValue(value)) && Double.compare(value, structure.getValue(row - 1, col - 1)) != 0) {
				structure.setValue(row - 1, col - 1, value);
				domainComposite.notifyListeners(SWT.Modify, domainComposite.generateModifyEvent(structure));
			}
		}

		@Override
		public KTableCellEditor doGetCellEditor(int col, int row) {
			return editor;
		}

		@Override
		public KTableCellRenderer doGetCellRenderer(int col, int row) {
			if (row == 0 || col == 0) {
				// Header content is compared with the selection indices to pick the highlighted
				// renderer.
				return isSelected((String) getContentAt(col, row)) ? selectedHeader : header;
			}
			return isFixedCell(col, row) ? fixedValue : editableValue;
		}

		@Override
		public boolean isFixedCell(int col, int row) {
			// Headers, every cell while not editable, and cells the subclass refuses are fixed;
			// the subclass receives structure coordinates.
			return row == 0 || col == 0 || !editable || !isEditableCell(row - 1, col - 1);
		}

		@Override
		public int doGetRowCount() {
			// The row count comes from getRows, which a subclass may override, plus the header
			// row.
			return structure == null ? 0 : getRows() + 1;
		}

		@Override
		public int doGetColumnCount() {
			return structure == null ? 0 : structure.getCols() + 1;
		}

		@Override
		public int getFixedHeaderRowCount() {
			return 1;
		}

		@Override
		public int getFixedHeaderColumnCount() {
			return 1;
		}

		@Override
		public int getInitialColumnWidth(int col) {
			return CELL_WIDTH;
		}

		@Override
		public int getInitialRowHeight(int row) {
			return CELL_HEIGHT;
		}

		@Override
		public String doGetTooltipAt(int col, int row) {
			return null;
		}

		@Override
		public Point doBelongsToCell(int col, int row) {
			return null;
		}
	}
}
