package com.garravik.atlas.tests;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

/** The project's bundles and stand-ins are installed and resolved in the assembled workbench. */
public class BundlesTest {

	@Test
	public void everyBundleResolves() {
		for (String id : new String[] { "com.garravik.atlas.java.interpreter", "com.garravik.atlas.ui",
				"com.garravik.atlas.ui.shell", "com.garravik.atlas.java.core", "com.yworks.eclipse.sample",
				"org.eclipse.albireo.core", "org.scala-ide.sdt.core" }) {
			Bundle bundle = Platform.getBundle(id);
			assertNotNull(id, bundle);
			assertTrue(id + " is not resolved", (bundle.getState() & (Bundle.RESOLVED | Bundle.STARTING | Bundle.ACTIVE)) != 0);
		}
	}
}
