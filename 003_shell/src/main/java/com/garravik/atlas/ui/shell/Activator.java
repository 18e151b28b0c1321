package com.garravik.atlas.ui.shell;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the Atlas Shell bundle: plug-in singleton, state location and images.
 */
public class Activator extends AbstractUIPlugin {

	/** The bundle id. */
	public static final String PLUGIN_ID = "com.garravik.atlas.ui.shell"; //$NON-NLS-1$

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

	/** Returns this plug-in's state location (the folder of the shell's history and init scripts). */
	public static IPath getStateLocationFile() {
		return getDefault().getStateLocation();
	}

	/** Returns an image descriptor for a bundle-relative path, or null if there is none. */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, new Path(path.replace('\\', '/')).toString());
	}
}
