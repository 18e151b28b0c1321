package com.garravik.atlas.ui.viewer.graph;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.markup.IMarkup;
import com.garravik.atlas.core.markup.Markup;
import com.garravik.atlas.ui.internal.l10n.Messages;

/**
 * Searches the nodes of the shown graph by name; each search for the same text zooms to the
 * next match and reports the position through {@link #acceptStatusMessage(String)}.
 */
public class AtlasGraphSearcher {
	private final YEdSummaryView view;
	private volatile Graph graph;
	private String lastText;
	private int next;

	/** Creates a searcher over the graph shown in the view. */
	public AtlasGraphSearcher(Graph graph, IMarkup markup, YEdSummaryView view) {
		this.graph = graph;
		this.view = view;
	}

	/** Sets the graph to search (any thread). */
	public void setGraph(Graph graph, Markup markup) {
		this.graph = graph;
		lastText = null;
	}

	/** Called with a message about the search result; the default does nothing. */
	public void acceptStatusMessage(String message) {
	}

	/** Zooms to the next node whose name contains the text (ignoring case). */
	public void search(String text) {
		String t = text.toLowerCase(Locale.ROOT);
		List<GraphElement> matches = new ArrayList<>();
		for (GraphElement n : graph.nodes()) {
			Object name = n.getAttr("XCSG.ModelElement.name"); //$NON-NLS-1$
			if (name != null && !t.isEmpty() && name.toString().toLowerCase(Locale.ROOT).contains(t))
				matches.add(n);
		}
		if (matches.isEmpty()) {
			acceptStatusMessage(Messages.bind(Messages.Search_no_match, text));
			return;
		}
		if (!text.equals(lastText) || next >= matches.size())
			next = 0;
		lastText = text;
		ZoomUtil.zoomToGraphElement(matches.get(next), view);
		acceptStatusMessage(Messages.bind(Messages.Search_match, new Object[] { next + 1, matches.size(), text }));
		next++;
	}
}
