// Stand-in for the graph drawing library (y.*): an edge cursor.
package y.b;

import java.util.List;

/**
 * A cursor over a fixed list of edges: {@code for (; c.d(); c.c()) c.l()}.
 */
public class ab {
	private final List<i> edges;
	private int pos;

	ab(List<i> edges) {
		this.edges = edges;
	}

	/** Returns whether the cursor is on an edge. */
	public boolean d() {
		return pos < edges.size();
	}

	/** Moves to the next edge. */
	public void c() {
		pos++;
	}

	/** Returns the current edge. */
	public i l() {
		return edges.get(pos);
	}
}
