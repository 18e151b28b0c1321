package com.garravik.atlas.ui.viewer.graph;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.highlight.Highlighter;
import com.garravik.atlas.core.log.Log;
import com.garravik.atlas.core.markup.IMarkup;
import com.garravik.atlas.core.markup.Markup;
import com.garravik.atlas.core.markup.MarkupFromH;
import com.garravik.atlas.core.markup.MarkupProperty;
import com.garravik.atlas.core.markup.UnionMarkup;
import com.garravik.atlas.core.script.Common;
import com.garravik.atlas.ui.internal.EA058.EA059.b.LayoutDirection;
import com.yworks.eclipse.sample.LayoutUtil;

/**
 * Opens graph windows ({@link AtlasGraphWindow}) showing graphs; callable from any thread.
 */
public class DisplayUtil {
	private static final AtomicInteger windows = new AtomicInteger();

	/** Shows the graph with the markup in a new window with the default title; returns the drawing job. */
	public static Job displayGraph(IMarkup markup, Graph graph) {
		return displayGraph(graph, markup, null, null);
	}

	/** Shows the graph with the markup in a new window with the given title (default if null or empty). */
	public static Job displayGraph(IMarkup markup, Graph graph, String title) {
		return displayGraph(graph, markup, title, null);
	}

	/** Shows the graph highlighted by the highlighter in a new window with the given title. */
	public static Job displayGraph(Graph graph, Highlighter highlighter, String title) {
		return displayGraph(graph, highlighter == null ? null : new MarkupFromH(highlighter), title, null);
	}

	/**
	 * Shows the graph with the markup (may be null) in a new window with the given title, its
	 * edges laid out in the given direction (null: the markup's). Returns the job drawing it (null if no window opened).
	 */
	public static Job displayGraph(Graph graph, IMarkup markup, String title, LayoutDirection direction) {
		IMarkup m = markup == null ? new Markup() : markup;
		if (direction != null) {
			Markup d = new Markup();
			d.set(Common.toQ(Common.toGraph(graph.edges())), MarkupProperty.EDGE_LAYOUT_DIRECTION,
					direction == LayoutDirection.BOTTOM_TO_TOP ? MarkupProperty.LayoutDirection.BOTTOM_TO_TOP
							: MarkupProperty.LayoutDirection.TOP_TO_BOTTOM);
			m = new UnionMarkup(java.util.Arrays.asList(d, m));
		}
		AtomicReference<AtlasGraphWindow> result = new AtomicReference<>();
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			try {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				AtlasGraphWindow w = (AtlasGraphWindow) page.showView(AtlasGraphWindow.ID,
						String.valueOf(windows.incrementAndGet()), IWorkbenchPage.VIEW_ACTIVATE);
				if (title != null && !title.isEmpty())
					w.setName(title);
				result.set(w);
			} catch (Exception e) {
				Log.error("Cannot open a graph window", e); //$NON-NLS-1$
			}
		});
		AtlasGraphWindow w = result.get();
		return w == null ? null : w.display(graph, m, LayoutUtil.getDefaultHierarchicLayouter());
	}
}
