package com.garravik.atlas.ui.memory;

import com.garravik.atlas.core.log.Log;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Writes the JVM memory settings into an eclipse.ini file.
 */
public class SaveMemorySettings {

	private SaveMemorySettings() {
	}

	/**
	 * Sets -Xms and -Xmx after -vmargs in an existing eclipse.ini: every -Xms/-Xmx line there is
	 * replaced, missing ones are added right after -vmargs (which is appended if absent).
	 * 
	 * @param iniPath
	 *            path of the eclipse.ini
	 * @param minimum
	 *            JVM size such as "512m"
	 * @param maximum
	 *            JVM size such as "4g"
	 * @param reserved
	 *            not used (every caller passes false)
	 * @return whether the file was written
	 */
	public static boolean saveMemorySettings(String iniPath, String minimum, String maximum, boolean reserved) {
		try {
			Path path = Paths.get(iniPath);
			if (!Files.isRegularFile(path)) {
				return false;
			}
			List<String> lines = Files.readAllLines(path);
			int vmArgs = -1;
			boolean hasMinimum = false;
			boolean hasMaximum = false;
			for (int i = 0; i < lines.size(); i++) {
				String line = lines.get(i).trim();
				if (vmArgs < 0) {
					if ("-vmargs".equalsIgnoreCase(line)) {
						vmArgs = i;
					}
				} else if (line.startsWith("-Xms")) {
					lines.set(i, "-Xms" + minimum);
					hasMinimum = true;
				} else if (line.startsWith("-Xmx")) {
					lines.set(i, "-Xmx" + maximum);
					hasMaximum = true;
				}
			}
			if (vmArgs < 0) {
				lines.add("-vmargs");
				vmArgs = lines.size() - 1;
			}
			if (!hasMaximum) {
				lines.add(vmArgs + 1, "-Xmx" + maximum);
			}
			if (!hasMinimum) {
				lines.add(vmArgs + 1, "-Xms" + minimum);
			}
			Files.write(path, lines);
			return true;
		} catch (IOException | InvalidPathException e) {
			Log.error("Unable to save memory settings to " + iniPath, e);
			return false;
		}
	}
}
