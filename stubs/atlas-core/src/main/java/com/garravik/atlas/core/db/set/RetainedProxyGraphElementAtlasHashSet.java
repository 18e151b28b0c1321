// Stand-in for the analysis engine's element sets (com.garravik.atlas.core.db.set): a set the caller keeps.
package com.garravik.atlas.core.db.set;

import com.garravik.atlas.core.db.graph.GraphElement;

/**
 * A set of graph elements held by the caller beyond one query (here an ordinary {@link AtlasHashSet}).
 */
public class RetainedProxyGraphElementAtlasHashSet<E extends GraphElement> extends AtlasHashSet<E> {
}
