// Stand-in for WindowBuilder's ResourceManager (org.eclipse.wb.swt), not on Maven Central: only the members this project calls.
package org.eclipse.wb.swt;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/** Adds plug-in images to the cached colours and fonts of {@link SWTResourceManager}. */
public class ResourceManager extends SWTResourceManager {

	private static final Map<String, Image> images = new HashMap<>();

	/**
	 * The image at path in bundle pluginId, or (outside OSGi) at path on the class path; null if there is none.
	 * Cached, never disposed.
	 */
	public static Image getPluginImage(String pluginId, String path) {
		if (path == null)
			return null;
		return images.computeIfAbsent(pluginId + '|' + path, k -> loadImage(pluginId, path));
	}

	private static Image loadImage(String pluginId, String path) {
		try {
			// Outside a running platform this stub reads path from the class path; WindowBuilder's
			// ResourceManager gives null there.
			Bundle bundle = Platform.isRunning() ? Platform.getBundle(pluginId) : null;
			URL url = bundle != null ? bundle.getEntry(path)
					: ResourceManager.class.getClassLoader().getResource(path.replaceFirst("^/", ""));
			if (url == null)
				return null;
			try (InputStream in = url.openStream()) {
				return new Image(Display.getDefault(), in);
			}
		} catch (Exception e) {
			return null;
		}
	}
}
