package com.garravik.atlas.ui.memory;

import com.garravik.atlas.core.log.Log;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.Locale;

/**
 * Reads the JVM memory settings of an eclipse.ini file.
 */
public class LoadPreMemortSettings {

	private LoadPreMemortSettings() {
	}

	/**
	 * Returns the -Xms and -Xmx values given after -vmargs in an eclipse.ini, lower-cased (e.g.
	 * "512m"); the last one wins and a missing value is "".
	 * 
	 * @param eclipseIniPath
	 *            path of the eclipse.ini
	 * @return { minimum, maximum }
	 */
	public static String[] getPreMemorySettings(String eclipseIniPath) {
		String[] result = { "", "" };
		try {
			boolean vmArgs = false;
			for (String line : Files.readAllLines(Paths.get(eclipseIniPath))) {
				for (String part : line.trim().split("\\s+")) {
					if (!vmArgs) {
						vmArgs = "-vmargs".equalsIgnoreCase(part);
					} else if (part.length() > 4 && part.startsWith("-Xms")) {
						result[0] = part.substring(4).toLowerCase(Locale.ROOT);
					} else if (part.length() > 4 && part.startsWith("-Xmx")) {
						result[1] = part.substring(4).toLowerCase(Locale.ROOT);
					}
				}
			}
		} catch (IOException | InvalidPathException e) {
			Log.debug("Unable to read " + eclipseIniPath, e);
		}
		return result;
	}
}
