// Stand-in for the graph drawing library (y.*): the realizer templates of group and folder nodes.
package y.j.b;

import y.j.ec;
import y.j.s;

/**
 * Holds the two-state realizer that new group nodes get: state 0 for the open group, state 1 for
 * the closed folder.
 */
public class t {
	private final s proxy = new s(new l(), new l());

	/** Sets whether the folder keeps the group's bounds; folders get their own size here. */
	public void nb(boolean b) {
	}

	/** Sets the template of the open group (copied). */
	public void ob(ec r) {
		proxy.set(0, r);
	}

	/** Sets the template of the closed folder (copied). */
	public void mb(ec r) {
		proxy.set(1, r);
	}

	/** Returns the two-state template of folder nodes (copy it before use). */
	public ec lb() {
		return proxy;
	}

	/** Returns the two-state template of group nodes (copy it before use). */
	public ec tb() {
		return proxy;
	}
}
