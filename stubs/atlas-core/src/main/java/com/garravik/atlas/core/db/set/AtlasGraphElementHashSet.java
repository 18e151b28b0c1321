// Stand-in for the analysis engine's element sets (com.garravik.atlas.core.db.set): a set of nodes and edges.
package com.garravik.atlas.core.db.set;

import com.garravik.atlas.core.db.graph.GraphElement;

/**
 * A set that may hold nodes and edges together.
 */
public class AtlasGraphElementHashSet extends AtlasHashSet<GraphElement> {
}
