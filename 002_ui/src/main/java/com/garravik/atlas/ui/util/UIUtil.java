package com.garravik.atlas.ui.util;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.log.Log;
import com.garravik.atlas.core.query.Q;
import com.garravik.atlas.core.script.Common;
import com.garravik.atlas.ui.Activator;

/**
 * Small helpers of the Atlas views.
 */
public class UIUtil {

	/** Returns a query holding just the given element. */
	public static Q toQ(GraphElement ge) {
		return Common.toQ(ge);
	}

	/**
	 * Runs r on the UI thread: at once when called there, otherwise asynchronously (a synchronous
	 * call from the AWT thread could deadlock with a UI thread waiting for AWT).
	 */
	public static void runOnUIThread(Runnable r) {
		Display display = PlatformUI.getWorkbench().getDisplay();
		if (display.getThread() == Thread.currentThread())
			r.run();
		else
			display.asyncExec(r);
	}

	/** Opens the URL in the workbench's web browser. */
	public static void openWebBrowser(String url) {
		try {
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
		} catch (Exception e) {
			Log.error("Cannot open " + url, e); //$NON-NLS-1$
		}
	}

	/** Returns the image icons/&lt;fileName&gt; of this bundle, cached in the plug-in's image registry. */
	public static Image getImageForFilename(String fileName) {
		ImageRegistry registry = Activator.getDefault().getImageRegistry();
		Image image = registry.get(fileName);
		if (image == null) {
			ImageDescriptor d = Activator.getImageDescriptor("icons/" + fileName); //$NON-NLS-1$
			registry.put(fileName, d != null ? d : ImageDescriptor.getMissingImageDescriptor());
			image = registry.get(fileName);
		}
		return image;
	}
}
