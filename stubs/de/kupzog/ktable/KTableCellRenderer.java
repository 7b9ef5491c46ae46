// Stand-in for KTableCellRenderer (de.kupzog.ktable), not on Maven Central: only the members this project calls.
package de.kupzog.ktable;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public interface KTableCellRenderer {

	/** Paints content inside rect (the grid lines are drawn by the table). */
	void drawCell(GC gc, Rectangle rect, Object content);
}
