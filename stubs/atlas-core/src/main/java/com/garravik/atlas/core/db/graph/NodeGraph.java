// Stand-in for the analysis engine's graph (com.garravik.atlas.core): the graph of the nodes of a set.
package com.garravik.atlas.core.db.graph;

import com.garravik.atlas.core.db.set.AtlasGraphElementHashSet;
import com.garravik.atlas.core.db.set.AtlasHashSet;

/**
 * The graph of the nodes of a set of graph elements, without edges.
 */
public class NodeGraph extends UncheckedGraph {

	/** Creates the graph of the nodes in the set. */
	public NodeGraph(AtlasGraphElementHashSet elements) {
		super(new AtlasHashSet<Node>(), new AtlasHashSet<Edge>());
		for (GraphElement ge : elements) {
			if (ge instanceof Node) {
				nodes.add((Node) ge);
			}
		}
	}
}
