// Stand-in for the graph drawing library (y.*): factory of node and edge maps.
package y.e;

import y.b.j;
import y.b.k;

/**
 * Makes maps holding values per node or per edge.
 */
public class gb {
	/** Returns a new node map. */
	public static j q() {
		return new j();
	}

	/** Returns a new edge map. */
	public static k j() {
		return new k();
	}
}
