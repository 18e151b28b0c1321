// Stand-in for the graph drawing library's Eclipse integration (com.yworks.eclipse.sample): the bundle's activator.
package com.yworks.eclipse.sample;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the bundle; its preference store holds GENERAL_ANIMATE_ZOOMING (animate zooms).
 */
public class GraphEditorPlugin extends AbstractUIPlugin {
	private static GraphEditorPlugin plugin;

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

	/** Returns the running activator. */
	public static GraphEditorPlugin getDefault() {
		return plugin;
	}
}
