// Stand-in for the graph drawing library (y.*): the hierarchy manager (groups and folders).
package y.j.b;

import y.b.i;
import y.b.x;
import y.b.z;
import y.j.vc;

/**
 * Manages the groups of a graph: which node lies in which group, and whether a group is open or
 * closed (a folder).
 */
public class b {
	private final vc graph;
	private final t templates = new t();

	/** Creates the manager of the graph. */
	public b(vc graph) {
		this.graph = graph;
	}

	/** Returns the realizer templates of groups and folders. */
	public t rb() {
		return templates;
	}

	/** Creates an open group node in the graph. */
	public z tc(vc g) {
		z n = g.cq(0, 0, "");
		g.no(n, templates.tb().q());
		n.kind = z.GROUP;
		return n;
	}

	/** Turns a plain node into an open group node. */
	public void vb(z n) {
		n.kind = z.GROUP;
	}

	/** Turns a group or folder back into a plain node (its children leave it). */
	public void dc(z n) {
		if (n.kind == z.FOLDER)
			graph.unfold(n);
		for (z c : n.children.toArray(new z[0]))
			h(c, null);
		n.kind = z.PLAIN;
	}

	/** Puts the child into the parent group (null: into no group). */
	public void h(z child, z parent) {
		if (child.parent != null)
			child.parent.children.remove(child);
		child.parent = parent;
		if (parent != null)
			parent.children.add(child);
	}

	/** Returns the group of the node, or null. */
	public z b(z n) {
		return n.parent;
	}

	/** Returns the nodes directly inside the group. */
	public x f(z n) {
		return new x(n.children);
	}

	/** Returns whether the node is an open group. */
	public boolean e(z n) {
		return n.kind == z.GROUP;
	}

	/** Returns whether the node is a closed group (a folder). */
	public boolean td(z n) {
		return n.kind == z.FOLDER;
	}

	/** Returns whether the node is a plain node (its bounds follow no children). */
	public boolean bb(z n) {
		return n.kind == z.PLAIN;
	}

	/** Fits the bounds of an open group around its children. */
	public void eb(z n) {
		graph.hk(n, 1, 1);
	}

	/** Returns how many groups enclose the node. */
	public int o(z n) {
		int depth = 0;
		for (z p = n.parent; p != null; p = p.parent)
			depth++;
		return depth;
	}

	/** Creates an edge from one node to another. */
	public i sb(z from, z to) {
		return graph.createEdge(from, to);
	}
}
