// Stand-in for the graph drawing library (y.*): a map from edges to values.
package y.b;

import java.util.HashMap;

/**
 * Values kept per edge.
 */
public class k {
	private final HashMap<i, Object> values = new HashMap<>();

	/** Sets the edge's value. */
	public void c(i edge, Object value) {
		values.put(edge, value);
	}

	/** Returns the value of the edge (null for none or a null key). */
	public Object get(Object edge) {
		return values.get(edge);
	}
}
