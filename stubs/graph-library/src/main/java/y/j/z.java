// Stand-in for the graph drawing library (y.*): tests on the selection of a graph.
package y.j;

/**
 * Tests on a graph's nodes and selection.
 */
public class z {
	/** Returns whether the graph has a node. */
	public static boolean k(vc graph) {
		return !graph.nodes().isEmpty();
	}

	/** Returns whether a node of the graph is selected. */
	public static boolean h(vc graph) {
		for (y.b.z n : graph.nodes())
			if (n.selected)
				return true;
		return false;
	}
}
