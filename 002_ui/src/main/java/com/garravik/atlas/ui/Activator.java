package com.garravik.atlas.ui;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the Atlas UI bundle: plug-in singleton, state location, preferences and images.
 */
public class Activator extends AbstractUIPlugin {

	/** The bundle id. */
	public static final String PLUGIN_ID = "com.garravik.atlas.ui"; //$NON-NLS-1$

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/** Returns the shared instance. */
	public static Activator getDefault() {
		return plugin;
	}

	/** Returns an image descriptor for a bundle-relative path ("/" or the platform separator). */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, new Path(path.replace('\\', '/')).toString());
	}
}
