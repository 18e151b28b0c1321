// Stand-in for the analysis engine's query (com.garravik.atlas.core.query): a lazily evaluated graph expression.
package com.garravik.atlas.core.query;

import com.garravik.atlas.core.db.graph.Edge;
import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.db.graph.GraphElement.EdgeDirection;
import com.garravik.atlas.core.db.graph.Node;
import com.garravik.atlas.core.db.graph.UncheckedGraph;
import com.garravik.atlas.core.db.set.AtlasHashSet;
import com.garravik.atlas.core.db.set.AtlasSet;
import com.garravik.atlas.core.xcsg.XCSG;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * A query: an expression over graphs, evaluated each time {@link #eval()} is called (on the caller's thread).
 * Within one evaluation a query that the expression holds several times is evaluated once.
 */
public class Q {
	private static final ThreadLocal<Map<Q, Graph>> evaluating = new ThreadLocal<Map<Q, Graph>>();
	private final Supplier<Graph> graph;

	/** Creates the query whose value is the supplier's graph. */
	public Q(Supplier<Graph> graph) {
		this.graph = graph;
	}

	/** @return the graph this query stands for now */
	public Graph eval() {
		Map<Q, Graph> values = evaluating.get();
		boolean outermost = values == null;
		if (outermost) {
			evaluating.set(values = new IdentityHashMap<Q, Graph>());
		}
		try {
			Graph g = values.get(this);
			if (g == null) {
				values.put(this, g = graph.get());
			}
			return g;
		} finally {
			if (outermost) {
				evaluating.remove();
			}
		}
	}

	/** @return the nodes and edges of this query and of all the others */
	public Q union(Q... others) {
		return new Q(() -> {
			Graph g = eval();
			AtlasSet<Node> nodes = copy(g.nodes(), null);
			AtlasSet<Edge> edges = copy(g.edges(), null);
			for (Q o : others) {
				Graph og = o.eval();
				nodes.addAll(og.nodes());
				edges.addAll(og.edges());
			}
			return new UncheckedGraph(nodes, edges);
		});
	}

	/** @return the nodes and edges this query shares with all the others */
	public Q intersection(Q... others) {
		return combine(others, (s, o) -> o.contains(s));
	}

	/** @return this query without the nodes and edges of the others (and without edges whose ends are gone) */
	public Q difference(Q... others) {
		return combine(others, (s, o) -> !o.contains(s));
	}

	private Q combine(Q[] others, BiPredicate<GraphElement, AtlasSet<?>> keep) {
		return new Q(() -> {
			Graph g = eval();
			AtlasSet<Node> nodes = copy(g.nodes(), null);
			AtlasSet<Edge> edges = copy(g.edges(), null);
			for (Q o : others) {
				Graph og = o.eval();
				nodes = copy(nodes, n -> keep.test(n, og.nodes()));
				AtlasSet<Node> kept = nodes;
				edges = copy(edges, e -> keep.test(e, og.edges()) && kept.contains(e.getNode(EdgeDirection.FROM))
						&& kept.contains(e.getNode(EdgeDirection.TO)));
			}
			return new UncheckedGraph(nodes, edges);
		});
	}

	/** @return the nodes and edges of this graph reachable from the origin's nodes along edges */
	public Q forward(Q origin) {
		return traverse(origin, true, true);
	}

	/** @return the nodes and edges of this graph from which the origin's nodes are reachable */
	public Q reverse(Q origin) {
		return traverse(origin, false, true);
	}

	/** @return the origin's nodes in this graph, their successors and the edges to them */
	public Q forwardStep(Q origin) {
		return traverse(origin, true, false);
	}

	/** @return the origin's nodes in this graph, their predecessors and the edges from them */
	public Q reverseStep(Q origin) {
		return traverse(origin, false, false);
	}

	private Q traverse(Q origin, boolean forward, boolean transitive) {
		EdgeDirection near = forward ? EdgeDirection.FROM : EdgeDirection.TO;
		EdgeDirection far = forward ? EdgeDirection.TO : EdgeDirection.FROM;
		return new Q(() -> {
			Graph g = eval();
			Map<Node, List<Edge>> adjacent = new HashMap<Node, List<Edge>>();
			for (Edge e : g.edges()) {
				adjacent.computeIfAbsent(e.getNode(near), k -> new ArrayList<Edge>()).add(e);
			}
			AtlasSet<Node> nodes = new AtlasHashSet<Node>();
			AtlasSet<Edge> edges = new AtlasHashSet<Edge>();
			Deque<Node> todo = new ArrayDeque<Node>();
			for (Node n : origin.eval().nodes()) {
				if (g.nodes().contains(n) && nodes.add(n)) {
					todo.add(n);
				}
			}
			while (!todo.isEmpty()) {
				for (Edge e : adjacent.getOrDefault(todo.poll(), List.of())) {
					edges.add(e);
					Node next = e.getNode(far);
					if (nodes.add(next) && transitive) {
						todo.add(next);
					}
				}
			}
			return new UncheckedGraph(nodes, edges);
		});
	}

	/** @return the nodes of this graph that have an edge to one of the origin's nodes (nodes only) */
	public Q predecessors(Q origin) {
		return new Q(() -> {
			AtlasSet<Node> targets = origin.eval().nodes();
			AtlasSet<Node> nodes = new AtlasHashSet<Node>();
			for (Edge e : eval().edges()) {
				if (targets.contains(e.getNode(EdgeDirection.TO))) {
					nodes.add(e.getNode(EdgeDirection.FROM));
				}
			}
			return new UncheckedGraph(nodes, new AtlasHashSet<Edge>());
		});
	}

	/** @return the nodes of this query with every node that contains them (along {@link XCSG#Contains}), and those edges */
	public Q containers() {
		return Query.universe().edgesTaggedWithAny(XCSG.Contains).reverse(this);
	}

	/** @return this graph plus the edges of the other graph whose both ends are in this graph */
	public Q induce(Q other) {
		return new Q(() -> {
			Graph g = eval();
			AtlasSet<Edge> edges = copy(g.edges(), null);
			edges.addAll(copy(other.eval().edges(), e -> g.nodes().contains(e.getNode(EdgeDirection.FROM))
					&& g.nodes().contains(e.getNode(EdgeDirection.TO))));
			return new UncheckedGraph(g.nodes(), edges);
		});
	}

	/** @return the edges tagged with any of the tags, with their ends */
	public Q edgesTaggedWithAny(String... tags) {
		return new Q(() -> {
			AtlasSet<Edge> edges = copy(eval().edges(), e -> taggedWithAny(e, tags));
			AtlasSet<Node> nodes = new AtlasHashSet<Node>();
			for (Edge e : edges) {
				nodes.add(e.getNode(EdgeDirection.FROM));
				nodes.add(e.getNode(EdgeDirection.TO));
			}
			return new UncheckedGraph(nodes, edges);
		});
	}

	/** @return the nodes tagged with any of the tags (nodes only) */
	public Q nodesTaggedWithAny(String... tags) {
		return nodes(n -> taggedWithAny(n, tags));
	}

	/** @return the nodes whose attribute has the value (nodes only) */
	public Q selectNode(String attr, Object value) {
		return nodes(n -> value.equals(n.getAttr(attr)));
	}

	/** @return the methods ({@link Attr.Node#METHOD}) of this graph with the name */
	public Q methods(String name) {
		return nodesTaggedWithAny(Attr.Node.METHOD).selectNode(XCSG.name, name);
	}

	private Q nodes(Predicate<Node> keep) {
		return new Q(() -> new UncheckedGraph(copy(eval().nodes(), keep), new AtlasHashSet<Edge>()));
	}

	private static boolean taggedWithAny(GraphElement ge, String[] tags) {
		for (String t : tags) {
			if (ge.taggedWith(t)) {
				return true;
			}
		}
		return false;
	}

	private static <E extends GraphElement> AtlasSet<E> copy(AtlasSet<E> set, Predicate<? super E> keep) {
		AtlasSet<E> result = new AtlasHashSet<E>();
		for (E e : set) {
			if (keep == null || keep.test(e)) {
				result.add(e);
			}
		}
		return result;
	}
}
