// Stand-in for the analysis engine's logging (com.garravik.atlas.core.log): writes to the Eclipse error log.
package com.garravik.atlas.core.log;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Writes messages to the Eclipse error log of this bundle; debug messages only when Eclipse runs in debug mode.
 */
public final class Log {
	private static final String ID = "com.garravik.atlas.java.core";

	private Log() {
	}

	/** Logs information. */
	public static void info(String message) {
		log(IStatus.INFO, message, null);
	}

	/** Logs a warning. */
	public static void warning(String message) {
		log(IStatus.WARNING, message, null);
	}

	/** Logs a warning with its cause (may be null). */
	public static void warning(String message, Throwable t) {
		log(IStatus.WARNING, message, t);
	}

	/** Logs an error with its cause (may be null). */
	public static void error(String message, Throwable t) {
		log(IStatus.ERROR, message, t);
	}

	/** Logs a debug message (in debug mode only). */
	public static void debug(String message) {
		debug(message, null);
	}

	/** Logs a debug message with its cause (in debug mode only). */
	public static void debug(String message, Throwable t) {
		if (Platform.inDebugMode()) {
			log(IStatus.INFO, message, t);
		}
	}

	private static void log(int severity, String message, Throwable t) {
		ILog.of(Log.class).log(new Status(severity, ID, message, t));
	}
}
