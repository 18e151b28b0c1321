// Stand-in for the graph drawing library (y.*): runs a layouter on a graph.
package y.j;

import y.h.rb;

/**
 * Runs a layouter on a graph.
 */
public class gc {
	/** Creates the runner; the mode is not used by the stand-in (the layout runs at once). */
	public gc(byte mode) {
	}

	/** Lays out the graph with the layouter. */
	public void pb(vc graph, rb layouter) {
		layouter.layout(graph);
	}
}
