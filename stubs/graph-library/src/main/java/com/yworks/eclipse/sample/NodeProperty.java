// Stand-in for the graph drawing library's Eclipse integration (com.yworks.eclipse.sample): a selected node.
package com.yworks.eclipse.sample;

import y.b.z;

/**
 * A node in a graph selection.
 */
public class NodeProperty {
	private final z node;

	/** Wraps the node. */
	public NodeProperty(z node) {
		this.node = node;
	}

	/** Returns the node. */
	public z getNode() {
		return node;
	}
}
