package com.garravik.atlas.ui.viewer.graph;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.garravik.atlas.core.db.graph.GraphElement.EdgeDirection;
import com.garravik.atlas.core.markup.MarkupProperty.LineStyle;
import com.garravik.atlas.core.script.FrontierEdge;

import y.b.i;
import y.b.z;

/**
 * Draws the frontier edges of a summary view (edges to neighbours not shown yet) as grey dashed
 * edges to small stub nodes, and maps those edges back to their frontier edges. The stubs are not
 * in the view's address provider. Used on the AWT thread.
 */
public class FrontierController {
	private final YEdSummaryView view;
	private final Map<i, FrontierEdge> frontierEdges = new HashMap<>();
	private final Map<FrontierEdge, z> stubs = new HashMap<>();

	/** Creates the controller of the view (it does not touch the view yet). */
	public FrontierController(YEdSummaryView view) {
		this.view = view;
	}

	/** Removes the stubs of the frontier edges not in the set. */
	public void retainAll(Set<FrontierEdge> keep) {
		for (Iterator<Map.Entry<FrontierEdge, z>> it = stubs.entrySet().iterator(); it.hasNext();) {
			Map.Entry<FrontierEdge, z> entry = it.next();
			if (!keep.contains(entry.getKey())) {
				frontierEdges.values().remove(entry.getKey());
				view.graph.ig(entry.getValue());
				it.remove();
			}
		}
	}

	/** Draws the frontier edge from its shown node to a new stub, in the edge's direction. */
	public void addFrontierEdge(FrontierEdge fe) {
		z shown = view.getAtlasAddressProvider().getNode(fe.getNonTerminalNode());
		if (shown == null || stubs.containsKey(fe))
			return;
		z stub = view.graph.cq(0, 0, "\u2026"); //$NON-NLS-1$
		boolean outgoing = fe.getNonTerminalNode().equals(fe.getEdge().getNode(EdgeDirection.FROM));
		i edge = outgoing ? view.hm.sb(shown, stub) : view.hm.sb(stub, shown);
		view.setLineType(edge, LineStyle.DASHED, 1);
		view.setLineColor(edge, Color.GRAY);
		frontierEdges.put(edge, fe);
		stubs.put(fe, stub);
	}

	/** Returns whether the edge is a frontier edge (false for null). */
	public boolean isFrontierEdge(i edge) {
		return edge != null && frontierEdges.containsKey(edge);
	}

	/** Returns the frontier edge drawn as the edge, or null. */
	public FrontierEdge getFrontierEdge(i edge) {
		return frontierEdges.get(edge);
	}
}
