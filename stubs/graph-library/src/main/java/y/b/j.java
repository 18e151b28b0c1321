// Stand-in for the graph drawing library (y.*): a map from nodes to values.
package y.b;

import java.util.HashMap;

/**
 * Values kept per node.
 */
public class j {
	private final HashMap<z, Object> values = new HashMap<>();

	/** Sets the node's value. */
	public void c(z node, Object value) {
		values.put(node, value);
	}

	/** Returns the value of the node (null for none or a null key). */
	public Object get(Object node) {
		return values.get(node);
	}
}
