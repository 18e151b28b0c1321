// Stand-in for the graph drawing library (y.*): the result of a hit test.
package y.j;

import y.b.i;
import y.b.z;

/**
 * What lies at a point of the view: a node, else an edge, or nothing.
 */
public class sg {
	private final z node;
	private final i edge;

	sg(z node, i edge) {
		this.node = node;
		this.edge = edge;
	}

	/** Returns the node hit, or null. */
	public z nb() {
		return node;
	}

	/** Returns the edge hit (only when no node is), or null. */
	public i lb() {
		return edge;
	}
}
