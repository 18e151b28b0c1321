// Stand-in for Albireo (org.eclipse.albireo.core): moves work between the SWT and AWT threads.
package org.eclipse.albireo.core;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.swt.widgets.Display;

/**
 * Runs code on the AWT event thread or on the SWT UI thread. The blocking forms run the code at
 * once when already on the target thread and throw its runtime exceptions and errors again on the
 * calling thread.
 */
public class ThreadingHandler {
	private static final ThreadingHandler INSTANCE = new ThreadingHandler();

	/** Returns the shared handler. */
	public static ThreadingHandler getInstance() {
		return INSTANCE;
	}

	/** Runs the code on the AWT event thread and waits until it is done. */
	public void invokeAndWait(Runnable code) {
		if (EventQueue.isDispatchThread()) {
			code.run();
			return;
		}
		try {
			EventQueue.invokeAndWait(code);
		} catch (InvocationTargetException e) {
			rethrow(e.getCause());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}

	/** Queues the code on the AWT event thread and returns at once. */
	public void invokeLater(Runnable code) {
		EventQueue.invokeLater(code);
	}

	/** Runs the code on the UI thread of the display and waits until it is done. */
	public void syncExec(Display display, Runnable code) {
		if (display.getThread() == Thread.currentThread()) {
			code.run();
			return;
		}
		Throwable[] failure = new Throwable[1];
		display.syncExec(() -> {
			try {
				code.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		if (failure[0] != null)
			rethrow(failure[0]);
	}

	private static void rethrow(Throwable t) {
		if (t instanceof RuntimeException)
			throw (RuntimeException) t;
		if (t instanceof Error)
			throw (Error) t;
		throw new IllegalStateException(t);
	}
}
