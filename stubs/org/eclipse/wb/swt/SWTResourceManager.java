// Stand-in for WindowBuilder's SWTResourceManager (org.eclipse.wb.swt), not on Maven Central: only the members this project calls.
package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/** Cached colours and fonts, kept (never disposed) for the life of the program. Call from the UI thread. */
public class SWTResourceManager {

	private static final Map<RGB, Color> colors = new HashMap<>();
	private static final Map<String, Font> fonts = new HashMap<>();

	public static Color getColor(int r, int g, int b) {
		return colors.computeIfAbsent(new RGB(r, g, b), Color::new);
	}

	/** style: SWT.NORMAL, SWT.BOLD, SWT.ITALIC. */
	public static Font getFont(String name, int size, int style) {
		return fonts.computeIfAbsent(name + '|' + size + '|' + style, k -> new Font(Display.getDefault(), name, size, style));
	}
}
