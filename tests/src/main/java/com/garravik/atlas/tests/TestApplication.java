/*
 * Runs the bundle's JUnit tests inside a live IDE workbench and turns the outcome into the exit
 * code. start launches a daemon thread and then blocks in the IDE application, whose event loop
 * runs on the calling thread. The thread waits for a workbench window, runs the tests and asks the
 * workbench to close, which makes start return. A one-element array carries the failure count from
 * the thread back to start.
 */
package com.garravik.atlas.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.application.IDEApplication;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts the IDE workbench, runs every class of this bundle named *Test (JUnit 4) on a
 * background thread, prints "N passed, N failed" and closes the workbench.
 * Tests reach the UI thread through Display.syncExec.
 */
public class TestApplication implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		// Starts at 1, so a run that throws before runTests returns still ends with exit code 1.
		int[] failed = { 1 };
		Thread runner = new Thread(() -> {
			try {
				// Tests need a workbench window, so the thread sleeps in 200 ms steps until the
				// workbench runs and has one.
				while (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().getWorkbenchWindowCount() == 0) {
					Thread.sleep(200);
				}
				// An empty syncExec returns only after the UI thread has handled what was queued
				// before it, so startup work is done before the first test.
				PlatformUI.getWorkbench().getDisplay().syncExec(() -> { /* startup has run */ });
				failed[0] = runTests();
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				// In finally so the workbench closes even when the tests throw; asyncExec keeps
				// this thread from waiting on a UI thread that is shutting down.
				PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
			}
		}, "Atlas tests");
		// Daemon, so this thread cannot keep the JVM alive after the workbench exits.
		runner.setDaemon(true);
		runner.start();
		// the IDE workbench, as the program runs in it
		Object exit = new IDEApplication().start(context);
		// Any failure, or a count never set, replaces the workbench's exit value with 1.
		return failed[0] == 0 ? exit : Integer.valueOf(1);
	}

	private static int runTests() throws ClassNotFoundException {
		Bundle bundle = FrameworkUtil.getBundle(TestApplication.class);
		List<Class<?>> classes = new ArrayList<>();
		// Optional regular expression that must match the whole class name, e.g.
		// -Datlas.tests=.*GraphWindowTest keeps only
		// com.garravik.atlas.tests.graph.GraphWindowTest.
		String filter = System.getProperty("atlas.tests");
		// findEntries gives null when nothing matches, which the loop reads as an empty list.
		Enumeration<URL> entries = bundle.findEntries("/com/garravik/atlas/tests", "*Test.class", true);
		for (URL entry : entries == null ? Collections.<URL>emptyList() : Collections.list(entries)) {
			// An entry path such as /com/garravik/atlas/tests/graph/GraphWindowTest.class becomes
			// com.garravik.atlas.tests.graph.GraphWindowTest.
			String name = entry.getPath().substring(1).replace(".class", "").replace('/', '.');
			if (filter == null || name.matches(filter)) {
				classes.add(bundle.loadClass(name));
			}
		}
		// Sorting by name fixes the class order; for example, the dialogs package runs before
		// graph and interpreter.
		classes.sort((a, b) -> a.getName().compareTo(b.getName()));
		JUnitCore junit = new JUnitCore();
		junit.addListener(new org.junit.runner.notification.RunListener() {
			@Override
			public void testStarted(org.junit.runner.Description description) {
				System.out.println("Running " + description.getDisplayName());
			}
		});
		Result result = junit.run(classes.toArray(new Class<?>[0]));
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
		}
		int failures = result.getFailureCount();
		System.out.println((result.getRunCount() - failures) + " passed, " + failures + " failed");
		return failures;
	}

	@Override
	public void stop() {
		// the workbench closes itself when the tests end
	}
}
