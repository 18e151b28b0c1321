package com.garravik.atlas.ui.scripts.selections;

import java.util.ArrayList;
import java.util.List;

import com.garravik.atlas.core.db.graph.Edge;
import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.db.graph.GraphElement.EdgeDirection;
import com.garravik.atlas.core.markup.Markup;
import com.garravik.atlas.core.query.Attr;
import com.garravik.atlas.core.query.Q;
import com.garravik.atlas.core.script.Common;
import com.garravik.atlas.core.script.FrontierEdge;
import com.garravik.atlas.core.script.FrontierStyledResult;
import com.garravik.atlas.core.script.StyledResult;
import com.garravik.atlas.core.xcsg.XCSG;
import com.garravik.atlas.ui.selection.event.FrontierEdgeExploreEvent;
import com.garravik.atlas.ui.selection.event.IAtlasSelectionEvent;

/**
 * The default Smart View script: the selected elements and the functions they contain, with their callers
 * (top steps) and callees (bottom steps). Call edges with one end outside the graph are its frontier.
 */
public class CallSmartViewScript implements AtlasSmartViewScript, IResizableScript, IExplorableScript {

	@Override
	public String getTitle() {
		return "Call";
	}

	@Override
	public int getDefaultStepTop() {
		return 1;
	}

	@Override
	public int getDefaultStepBottom() {
		return 1;
	}

	@Override
	public StyledResult selectionChanged(IAtlasSelectionEvent event) {
		return evaluate(event, getDefaultStepTop(), getDefaultStepBottom());
	}

	@Override
	public StyledResult evaluate(IAtlasSelectionEvent event, int top, int bottom) {
		Q calls = Common.edges(Attr.Edge.CALL);
		Q selection = event.getSelection();
		Q origin = Common.edges(XCSG.Contains).forward(selection).nodesTaggedWithAny(XCSG.Function).union(selection);
		return withFrontier(steps(calls, origin, top, false).union(steps(calls, origin, bottom, true)), calls);
	}

	@Override
	public StyledResult explore(FrontierEdgeExploreEvent event, FrontierStyledResult previous) {
		StyledResult base = previous != null ? previous : selectionChanged(event.getCenter());
		Edge edge = event.getFrontierEdge().getEdge();
		// The edge's far end joins the result; withFrontier adds the edge itself between the two ends.
		return withFrontier(base.getResult().union(Common.toQ(edge.getNode(EdgeDirection.FROM)), Common.toQ(edge.getNode(EdgeDirection.TO))),
				Common.edges(Attr.Edge.CALL));
	}

	/** Returns the origin with up to n steps along the calls (all steps for Integer.MAX_VALUE). */
	private static Q steps(Q calls, Q origin, int n, boolean forward) {
		if (n == Integer.MAX_VALUE)
			return (forward ? calls.forward(origin) : calls.reverse(origin)).union(origin);
		Q q = origin;
		for (int i = 0; i < n; i++)
			q = Common.toQ(q.union(forward ? calls.forwardStep(q) : calls.reverseStep(q)).eval());
		return q;
	}

	/** Returns the graph with the calls among its nodes, and the calls with one end in it as its frontier. */
	private static FrontierStyledResult withFrontier(Q q, Q calls) {
		Graph graph = q.induce(calls).eval();
		List<FrontierEdge> frontier = new ArrayList<FrontierEdge>();
		for (Edge e : calls.eval().edges()) {
			boolean from = graph.nodes().contains(e.getNode(EdgeDirection.FROM));
			boolean to = graph.nodes().contains(e.getNode(EdgeDirection.TO));
			if (from != to)
				frontier.add(new FrontierEdge(e, e.getNode(from ? EdgeDirection.FROM : EdgeDirection.TO)));
		}
		return new FrontierStyledResult(Common.toQ(graph), new Markup(), frontier);
	}
}
