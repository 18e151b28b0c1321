package com.garravik.atlas.ui.memory;

import com.garravik.atlas.core.log.Log;

import java.lang.management.ManagementFactory;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Compares memory settings with those of the running JVM.
 */
public class MemoryChangeCheck {

	private static final Pattern SIZE = Pattern.compile("([0-9]+)([kmgt]?)");//$NON-NLS-1$

	private MemoryChangeCheck() {
	}

	/**
	 * Tells whether the given -Xms and -Xmx values (e.g. "512m", "" when absent) equal those the
	 * running JVM was started with; sizes compare in bytes, so "1g" matches "1024m".
	 * 
	 * @param minMem
	 *            minimum heap value
	 * @param maxMem
	 *            maximum heap value
	 * @return true when both match
	 */
	public static boolean argumentsMatch(String minMem, String maxMem) {
		String jvmMin = "";//$NON-NLS-1$
		String jvmMax = "";//$NON-NLS-1$
		for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			if (arg.startsWith("-Xms")) {//$NON-NLS-1$
				jvmMin = arg.substring(4);
			} else if (arg.startsWith("-Xmx")) {//$NON-NLS-1$
				jvmMax = arg.substring(4);
			}
		}
		return toBytes(minMem) == toBytes(jvmMin) && toBytes(maxMem) == toBytes(jvmMax);
	}

	/**
	 * Registers the memory settings just saved, in the preferences of bundle com.garravik.atlas.ui.
	 * 
	 * @param minimum
	 *            minimum heap value
	 * @param maximum
	 *            maximum heap value
	 */
	public static void enableCheck(String minimum, String maximum) {
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode("com.garravik.atlas.ui");//$NON-NLS-1$
		node.put("memoryCheckMinimum", minimum);//$NON-NLS-1$
		node.put("memoryCheckMaximum", maximum);//$NON-NLS-1$
		try {
			node.flush();
		} catch (BackingStoreException e) {
			Log.error("Unable to store the memory settings check", e);//$NON-NLS-1$
		}
	}

	/** Bytes of a JVM size, or -1 when it is empty or malformed. */
	private static long toBytes(String size) {
		Matcher m = SIZE.matcher(size.trim().toLowerCase(Locale.ROOT));
		if (!m.matches()) {
			return -1;
		}
		try {
			return Long.parseLong(m.group(1)) << (10 * " kmgt".indexOf(m.group(2).isEmpty() ? " " : m.group(2)));
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
