// Stand-in for the analysis engine's query entry points (com.garravik.atlas.core.query).
package com.garravik.atlas.core.query;

import com.garravik.atlas.core.db.graph.Graph;

/**
 * Where queries start.
 */
public final class Query {
	private Query() {
	}

	/** @return the query of the whole loaded index ({@link Graph#U} at evaluation time) */
	public static Q universe() {
		return new Q(() -> Graph.U);
	}
}
