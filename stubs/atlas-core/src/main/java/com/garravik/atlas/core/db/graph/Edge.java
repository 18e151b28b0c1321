// Stand-in for the analysis engine's graph (com.garravik.atlas.core): an edge between two nodes.
package com.garravik.atlas.core.db.graph;

import com.garravik.atlas.core.xcsg.XCSG;

/**
 * A directed edge of the graph; every edge carries the tag {@link XCSG#Edge}.
 */
public class Edge extends GraphElement {
	private final Node from, to;

	/** Creates an edge with the address id between the nodes (not in the universe). */
	public Edge(String id, Node from, Node to) {
		super(id);
		this.from = from;
		this.to = to;
		tags.add(XCSG.Edge);
	}

	@Override
	public Node getNode(EdgeDirection direction) {
		return direction == EdgeDirection.FROM ? from : to;
	}
}
