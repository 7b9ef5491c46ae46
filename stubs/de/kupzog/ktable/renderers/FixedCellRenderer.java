// Stand-in for FixedCellRenderer (de.kupzog.ktable.renderers), not on Maven Central: only the members this project calls.
package de.kupzog.ktable.renderers;

import org.eclipse.swt.SWT;

/** A {@link TextCellRenderer} for header cells: widget background unless set. */
public class FixedCellRenderer extends TextCellRenderer {

	/** The style bits are ignored. */
	public FixedCellRenderer(int style) {
		super(style);
		defaultBackground = SWT.COLOR_WIDGET_BACKGROUND;
	}
}
