// Stand-in for the graph drawing library (y.*): a list of nodes.
package y.b;

import java.util.List;

/**
 * A list of nodes, such as the children of a group.
 */
public class x {
	private final List<z> nodes;

	/** Wraps the list. */
	public x(List<z> nodes) {
		this.nodes = nodes;
	}

	/** Returns the number of nodes. */
	public int g() {
		return nodes.size();
	}
}
