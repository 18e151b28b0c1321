// Stand-in for the graph drawing library (y.*): a node of a graph.
package y.b;

import java.util.ArrayList;
import java.util.List;

/**
 * A node: its realizer (look and bounds), edges, place in the group hierarchy and selection.
 * Fields are the library's own plumbing; callers use the graph's methods.
 */
public class z {
	/** Kinds: a plain node, an open group, a closed group (folder). */
	public static final byte PLAIN = 0, GROUP = 1, FOLDER = 2;

	/** The realizer drawing this node. */
	public y.j.ec realizer;
	/** The node state value, made on first use. */
	public y.k.n state;
	/** The edges at this node. */
	public final List<i> edges = new ArrayList<>();
	/** The enclosing group, or null. */
	public z parent;
	/** The nodes directly inside this group. */
	public final List<z> children = new ArrayList<>();
	/** PLAIN, GROUP or FOLDER. */
	public byte kind = PLAIN;
	/** Whether the node is selected. */
	public boolean selected;

	/** Returns a cursor over a snapshot of this node's edges (edges may be removed while walking). */
	public ab w() {
		return new ab(new ArrayList<>(edges));
	}
}
