// Stand-in for the analysis engine's script library (com.garravik.atlas.core.script): common queries and conversions.
package com.garravik.atlas.core.script;

import com.garravik.atlas.core.db.graph.Edge;
import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.db.graph.Node;
import com.garravik.atlas.core.db.graph.UncheckedGraph;
import com.garravik.atlas.core.db.set.AtlasHashSet;
import com.garravik.atlas.core.db.set.AtlasSet;
import com.garravik.atlas.core.query.Q;
import com.garravik.atlas.core.query.Query;

/**
 * Common queries for scripts and the shells (imported there with {@code Common._}).
 */
public final class Common {
	private Common() {
	}

	/** @return the query of the whole loaded index */
	public static Q universe() {
		return Query.universe();
	}

	/** @return the query of the mapped code (the whole loaded index) */
	public static Q codemap() {
		return Query.universe();
	}

	/** @return the empty query */
	public static Q empty() {
		return toQ(new UncheckedGraph(new AtlasHashSet<Node>(), new AtlasHashSet<Edge>()));
	}

	/** @return the edges of the universe tagged with any of the tags, with their ends */
	public static Q edges(String... tags) {
		return universe().edgesTaggedWithAny(tags);
	}

	/** @return q with every node that declares it (along the given edge tags, backwards) */
	public static Q extend(Q q, String... tags) {
		return edges(tags).reverse(q).union(q);
	}

	/** @return the query of the graph */
	public static Q toQ(Graph graph) {
		return new Q(() -> graph);
	}

	/** @return the query of the element alone (an edge without its ends) */
	public static Q toQ(GraphElement element) {
		AtlasSet<GraphElement> set = new AtlasHashSet<GraphElement>();
		set.add(element);
		return toQ(toGraph(set));
	}

	/** @return the graph of the nodes and edges in the set */
	public static Graph toGraph(AtlasSet<? extends GraphElement> elements) {
		AtlasSet<Node> nodes = new AtlasHashSet<Node>();
		AtlasSet<Edge> edges = new AtlasHashSet<Edge>();
		for (GraphElement ge : elements) {
			if (ge instanceof Node) {
				nodes.add((Node) ge);
			} else if (ge instanceof Edge) {
				edges.add((Edge) ge);
			}
		}
		return new UncheckedGraph(nodes, edges);
	}
}
