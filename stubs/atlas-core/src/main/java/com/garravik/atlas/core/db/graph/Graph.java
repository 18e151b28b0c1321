// Stand-in for the analysis engine's graph (com.garravik.atlas.core): a set of nodes and edges.
package com.garravik.atlas.core.db.graph;

import com.garravik.atlas.core.db.set.AtlasHashSet;
import com.garravik.atlas.core.db.set.AtlasSet;

/**
 * A graph: nodes and edges.
 */
public interface Graph {

	/** The universe: every node and edge of the loaded index (empty until an index is loaded). */
	Graph U = new UncheckedGraph(new AtlasHashSet<Node>(), new AtlasHashSet<Edge>());

	/** @return the nodes */
	AtlasSet<Node> nodes();

	/** @return the edges */
	AtlasSet<Edge> edges();

	/**
	 * @return the edges of this graph that come into (IN) or go out of (OUT) the given node
	 */
	default AtlasSet<Edge> edges(GraphElement node, GraphElement.NodeDirection direction) {
		GraphElement.EdgeDirection end = direction == GraphElement.NodeDirection.IN ? GraphElement.EdgeDirection.TO
				: GraphElement.EdgeDirection.FROM;
		AtlasSet<Edge> result = new AtlasHashSet<Edge>();
		for (Edge e : edges()) {
			if (e.getNode(end).equals(node)) {
				result.add(e);
			}
		}
		return result;
	}
}
