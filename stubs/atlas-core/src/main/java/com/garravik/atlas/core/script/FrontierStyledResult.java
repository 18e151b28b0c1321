// Stand-in for the analysis engine's script results (com.garravik.atlas.core.script): a result with frontier edges.
package com.garravik.atlas.core.script;

import com.garravik.atlas.core.markup.IMarkup;
import com.garravik.atlas.core.markup.Markup;
import com.garravik.atlas.core.query.Q;

import java.util.Collection;
import java.util.HashSet;

/**
 * A script result with the edges on its frontier, from which it can be explored further.
 */
public class FrontierStyledResult extends StyledResult {
	private final HashSet<FrontierEdge> frontier;

	/** Creates the result. */
	public FrontierStyledResult(Q result, IMarkup markup, Collection<FrontierEdge> frontier) {
		super(result, markup);
		this.frontier = new HashSet<FrontierEdge>(frontier);
	}

	/** @return the frontier edges */
	public HashSet<FrontierEdge> getFrontierEdgeSet() {
		return frontier;
	}

	@Override
	public FrontierStyledResult clone() {
		return new FrontierStyledResult(getResult(), new Markup(getMarkup()), frontier);
	}
}
