// Stand-in for SWTX (de.kupzog.ktable), not on Maven Central: only the members this project calls.
package de.kupzog.ktable;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class SWTX {

	/** The image at the classpath resource path (e.g. "/icons/x.gif"), looked up from the bundle root; null if missing. */
	public static Image loadImageResource(Display display, String path) {
		try (InputStream in = SWTX.class.getClassLoader().getResourceAsStream(path.replaceFirst("^/", ""))) {
			return in == null ? null : new Image(display, in);
		} catch (IOException e) {
			return null;
		}
	}
}
