package com.garravik.atlas.ui.viewer.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.garravik.atlas.core.db.graph.Edge;
import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.db.graph.Node;
import com.garravik.atlas.core.db.graph.UncheckedGraph;
import com.garravik.atlas.core.db.set.AtlasHashSet;
import com.garravik.atlas.core.db.set.AtlasSet;
import com.garravik.atlas.core.query.Q;
import com.garravik.atlas.core.xcsg.XCSG;

/**
 * The hierarchy of the tags of the loaded index: a tag is below another when every element
 * carrying it also carries the other, and some element carries only the other.
 */
public class XCSGHierarchyGraphUtil {
	private static AtlasSet<Node> indexedNodes;
	private static AtlasSet<Edge> indexedEdges;
	private static Map<String, Set<GraphElement>> tagged;

	/** Returns the elements of the loaded index by tag (recomputed when another index is loaded). */
	private static synchronized Map<String, Set<GraphElement>> tagged() {
		AtlasSet<Node> nodes = Graph.U.nodes();
		AtlasSet<Edge> edges = Graph.U.edges();
		if (tagged == null || nodes != indexedNodes || edges != indexedEdges) {
			Map<String, Set<GraphElement>> m = new HashMap<String, Set<GraphElement>>();
			List<GraphElement> all = new ArrayList<GraphElement>();
			for (Node n : nodes)
				all.add(n);
			for (Edge e : edges)
				all.add(e);
			for (GraphElement ge : all)
				for (String tag : ge.tags())
					m.computeIfAbsent(tag, k -> new HashSet<GraphElement>()).add(ge);
			tagged = m;
			indexedNodes = nodes;
			indexedEdges = edges;
		}
		return tagged;
	}

	/** Returns whether the tag sub lies below the tag sup in the hierarchy. */
	public static boolean isBelow(String sub, String sup) {
		Map<String, Set<GraphElement>> m = tagged();
		Set<GraphElement> a = m.get(sub), b = m.get(sup);
		return a != null && b != null && b.size() > a.size() && b.containsAll(a);
	}

	/** Returns the tags of the loaded index. */
	public static Set<String> getTags() {
		return tagged().keySet();
	}

	/** Returns the number of elements of the loaded index carrying the tag. */
	public static int count(String tag) {
		Set<GraphElement> s = tagged().get(tag);
		return s == null ? 0 : s.size();
	}

	/**
	 * Returns the hierarchy around the tag: a node (named by the tag) for it and for each tag above
	 * or below it, and a supertype edge from each to the tags directly above it.
	 */
	public static Q getXCSGHiearchyQ(String tagName) {
		return new Q(() -> {
			Map<String, Node> nodes = new LinkedHashMap<String, Node>();
			for (String t : getTags())
				if (t.equals(tagName) || isBelow(t, tagName) || isBelow(tagName, t))
					nodes.put(t, new Node("XCSG." + t));
			nodes.putIfAbsent(tagName, new Node("XCSG." + tagName));
			AtlasSet<Node> ns = new AtlasHashSet<Node>();
			AtlasSet<Edge> es = new AtlasHashSet<Edge>();
			for (Map.Entry<String, Node> n : nodes.entrySet()) {
				n.getValue().putAttr(XCSG.name, n.getKey());
				ns.add(n.getValue());
				for (String sup : nodes.keySet()) {
					if (!isBelow(n.getKey(), sup))
						continue;
					boolean direct = true;
					for (String between : nodes.keySet())
						direct &= !(isBelow(n.getKey(), between) && isBelow(between, sup));
					if (direct)
						es.add((Edge) new Edge("XCSG." + n.getKey() + ">" + sup, n.getValue(), nodes.get(sup)).tag(XCSG.Supertype));
				}
			}
			return new UncheckedGraph(ns, es);
		});
	}
}
