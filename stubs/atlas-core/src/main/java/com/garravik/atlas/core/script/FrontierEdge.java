// Stand-in for the analysis engine's script results (com.garravik.atlas.core.script): an edge on a result's frontier.
package com.garravik.atlas.core.script;

import com.garravik.atlas.core.db.graph.Edge;
import com.garravik.atlas.core.db.graph.Node;

import java.util.Objects;

/**
 * An edge that leads out of a result, with the node of the result it touches (where exploring goes on).
 */
public class FrontierEdge {
	private final Edge edge;
	private final Node nonTerminalNode;

	/** Creates the frontier edge. */
	public FrontierEdge(Edge edge, Node nonTerminalNode) {
		this.edge = edge;
		this.nonTerminalNode = nonTerminalNode;
	}

	/** @return the edge */
	public Edge getEdge() {
		return edge;
	}

	/** @return the node of the result at this edge */
	public Node getNonTerminalNode() {
		return nonTerminalNode;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FrontierEdge && edge.equals(((FrontierEdge) o).edge)
				&& nonTerminalNode.equals(((FrontierEdge) o).nonTerminalNode);
	}

	@Override
	public int hashCode() {
		return Objects.hash(edge, nonTerminalNode);
	}
}
