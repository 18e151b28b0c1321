// Stand-in for the graph drawing library's Eclipse integration (com.yworks.eclipse.sample): a selected edge.
package com.yworks.eclipse.sample;

import y.b.i;

/**
 * An edge in a graph selection.
 */
public class EdgeProperty {
	private final i edge;

	/** Wraps the edge. */
	public EdgeProperty(i edge) {
		this.edge = edge;
	}

	/** Returns the edge. */
	public i getEdge() {
		return edge;
	}
}
