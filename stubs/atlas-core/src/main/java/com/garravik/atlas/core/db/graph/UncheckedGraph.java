// Stand-in for the analysis engine's graph (com.garravik.atlas.core): a graph over given sets, unchecked.
package com.garravik.atlas.core.db.graph;

import com.garravik.atlas.core.db.set.AtlasSet;

/**
 * A graph over the given node and edge sets; it does not check that the edges' ends are among the nodes.
 */
public class UncheckedGraph implements Graph {
	volatile AtlasSet<Node> nodes;
	volatile AtlasSet<Edge> edges;

	/** Creates the graph of the given sets (kept, not copied). */
	public UncheckedGraph(AtlasSet<Node> nodes, AtlasSet<Edge> edges) {
		this.nodes = nodes;
		this.edges = edges;
	}

	@Override
	public AtlasSet<Node> nodes() {
		return nodes;
	}

	@Override
	public AtlasSet<Edge> edges() {
		return edges;
	}
}
