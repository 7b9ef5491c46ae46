// Stand-in for TextCellRenderer (de.kupzog.ktable.renderers), not on Maven Central: only the members this project calls.
package de.kupzog.ktable.renderers;

import de.kupzog.ktable.KTableCellRenderer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/** Fills the cell with the background and draws the content's text centred. Unset colours/font: system ones. */
public class TextCellRenderer implements KTableCellRenderer {

	/** The system colour (SWT.COLOR_*) used when no background is set. */
	protected int defaultBackground = SWT.COLOR_LIST_BACKGROUND;
	private Color foreground;
	private Color background;
	private Font font;

	/** The style bits are ignored. */
	public TextCellRenderer(int style) {
	}

	public void setForeground(Color color) {
		foreground = color;
	}

	public void setBackground(Color color) {
		background = color;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/** Ignored: the text is always centred. */
	public void setAlignment(int alignment) {
	}

	@Override
	public void drawCell(GC gc, Rectangle rect, Object content) {
		Device device = gc.getDevice();
		gc.setBackground(background != null ? background : device.getSystemColor(defaultBackground));
		gc.setForeground(foreground != null ? foreground : device.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		gc.setFont(font != null ? font : device.getSystemFont());
		gc.fillRectangle(rect);
		String text = content == null ? "" : content.toString();
		Point size = gc.textExtent(text);
		gc.setClipping(rect);
		gc.drawText(text, rect.x + (rect.width - size.x) / 2, rect.y + (rect.height - size.y) / 2, true);
		gc.setClipping((Rectangle) null);
	}
}
