// Stand-in for the analysis engine's graph (com.garravik.atlas.core): a node.
package com.garravik.atlas.core.db.graph;

import com.garravik.atlas.core.xcsg.XCSG;

/**
 * A node of the graph; every node carries the tag {@link XCSG#Node}.
 */
public class Node extends GraphElement {
	/** Creates a node with the address id (not in the universe). */
	public Node(String id) {
		super(id);
		tags.add(XCSG.Node);
	}
}
