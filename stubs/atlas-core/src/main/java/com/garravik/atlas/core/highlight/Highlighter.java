// Stand-in for the analysis engine's highlighter (com.garravik.atlas.core.highlight): colours given to queries.
package com.garravik.atlas.core.highlight;

import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.query.Q;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Colours the elements of queries; a later highlight wins over an earlier one.
 */
public class Highlighter {
	private final List<Q> queries = new ArrayList<Q>();
	private final List<Color> colors = new ArrayList<Color>();
	private final List<Graph> graphs = new ArrayList<Graph>();

	/** Colours the nodes and edges of the query. */
	public synchronized void highlight(Q q, Color color) {
		queries.add(q);
		colors.add(color);
		graphs.add(null);
	}

	/** @return the colour of the element, or null if no highlight covers it (queries are evaluated once, when first needed) */
	public synchronized Color getColor(GraphElement element) {
		for (int i = queries.size() - 1; i >= 0; i--) {
			if (graphs.get(i) == null) {
				graphs.set(i, queries.get(i).eval());
			}
			Graph g = graphs.get(i);
			if (g.nodes().contains(element) || g.edges().contains(element)) {
				return colors.get(i);
			}
		}
		return null;
	}
}
