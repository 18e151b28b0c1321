// Stand-in for the analysis engine's Eclipse helpers (com.garravik.atlas.core.util): the running install's location.
package com.garravik.atlas.core.util;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;

/**
 * Helpers about the running Eclipse.
 */
public final class EclipseUtil {
	private EclipseUtil() {
	}

	/** @return the folder of the running Eclipse install (where eclipse.ini is) */
	public static File getEclipseInstallLocation() {
		URL url = Platform.getInstallLocation().getURL();
		try {
			return new File(url.toURI());
		} catch (URISyntaxException e) {
			// install URLs are often not escaped (spaces); their path is the folder
			return new File(url.getPath());
		}
	}
}
