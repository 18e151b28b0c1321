package com.garravik.atlas.ui.viewer.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.garravik.atlas.core.db.graph.Edge;
import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.db.graph.Node;

import y.b.i;
import y.b.z;

/**
 * The two-way map between the nodes and edges of a shown graph and the Atlas graph elements they
 * stand for. As the graph's data provider under {@link YEdSummaryView#ATLAS_ADDRESS_KEY} it gives
 * a {@link NodeData} for each mapped node and the element of each mapped edge. Thread-safe.
 */
public class AtlasAddressProvider {

	/** The data of a mapped node. */
	public static class NodeData {
		/** The Atlas node. */
		public final GraphElement nodeGraphElement;

		NodeData(GraphElement nodeGraphElement) {
			this.nodeGraphElement = nodeGraphElement;
		}
	}

	private final Map<z, Node> nodes = new HashMap<>();
	private final Map<GraphElement, z> ynodes = new HashMap<>();
	private final Map<i, Edge> edges = new HashMap<>();
	private final Map<GraphElement, i> yedges = new HashMap<>();
	private final Map<z, Edge> declares = new HashMap<>();

	/** Maps the node to the Atlas node. */
	public synchronized void put(z ynode, Node node) {
		nodes.put(ynode, node);
		ynodes.put(node, ynode);
	}

	/** Maps the edge to the Atlas edge. */
	public synchronized void put(i yedge, Edge edge) {
		edges.put(yedge, edge);
		yedges.put(edge, yedge);
	}

	/** Records the contains edge that declares the node (drawn as the node's group, not as an edge). */
	public synchronized void putDeclares(z ynode, Edge contains) {
		declares.put(ynode, contains);
	}

	/** Returns the node of the element, or null. */
	public synchronized z getNode(GraphElement element) {
		return ynodes.get(element);
	}

	/** Returns the edge of the element, or null. */
	public synchronized i getEdge(Edge edge) {
		return yedges.get(edge);
	}

	/** Returns the element of the node, or null (also for null). */
	public synchronized GraphElement getGraphElement(z ynode) {
		return ynode == null ? null : nodes.get(ynode);
	}

	/** Returns the element of the edge, or null (also for null). */
	public synchronized GraphElement getGraphElement(i yedge) {
		return yedge == null ? null : edges.get(yedge);
	}

	/** Returns a snapshot of the mapped nodes. */
	public synchronized Iterable<z> getNodes() {
		return new ArrayList<>(nodes.keySet());
	}

	/** Returns a snapshot of the mapped edges. */
	public synchronized Iterable<i> getEdges() {
		return new ArrayList<>(edges.keySet());
	}

	/** Removes the node's mapping. */
	public synchronized void removeNode(z ynode) {
		ynodes.remove(nodes.remove(ynode));
		declares.remove(ynode);
	}

	/** Removes the edge's mapping. */
	public synchronized void removeEdge(i yedge) {
		yedges.remove(edges.remove(yedge));
	}

	/** The data provider's value: a NodeData for a mapped node, the element for a mapped edge, else null. */
	public synchronized Object get(Object key) {
		if (key instanceof z && nodes.containsKey(key))
			return new NodeData(nodes.get(key));
		return key instanceof i ? edges.get(key) : null;
	}
}
