// Stand-in for the graph drawing library's Eclipse integration (com.yworks.eclipse.sample): layout helpers.
package com.yworks.eclipse.sample;

import org.eclipse.albireo.core.ThreadingHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

import y.c.u;
import y.h.d.d;
import y.j.v;

/**
 * Lays out the graph of a view.
 */
public class LayoutUtil {
	/** Returns a new layered layouter. */
	public static u getDefaultHierarchicLayouter() {
		return new d();
	}

	/**
	 * Lays out the view's graph on the AWT event thread (from any thread, waiting until done), then
	 * fits it into the view unless the layouter keeps the zoom. Throws OperationCanceledException
	 * when the monitor is cancelled before.
	 */
	public static void layoutGraph(v view, u layouter, IProgressMonitor monitor) {
		if (monitor != null && monitor.isCanceled())
			throw new OperationCanceledException();
		ThreadingHandler.getInstance().invokeAndWait(() -> {
			layouter.layout(view.getGraph2D());
			if (!layouter.keepZoom)
				view.fitContent();
			view.updateView();
		});
	}

	/** Sets whether views keep their zoom after the layouter ran. */
	public static void setKeepZoomFactor(u layouter, boolean keep) {
		layouter.keepZoom = keep;
	}

	/** The view has no scroll bars, so its world rectangle needs no adjusting: this repaints it. */
	public static void adjustWorldRectangle(v view) {
		view.updateView();
	}
}
