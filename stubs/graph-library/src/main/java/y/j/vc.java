// Stand-in for the graph drawing library (y.*): the graph with the look and bounds of its parts.
package y.j;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.b.i;
import y.b.z;
import y.d.r;
import y.k.n;

/**
 * A graph of nodes and edges; each node has a realizer (look and bounds) and each edge an edge
 * realizer. Groups (see y.j.b.b) enclose their children; a folded group (folder) hides them and
 * their edges are drawn to the folder. Use it on the AWT event thread only.
 */
public class vc {
	private static final double FRAME = 10;

	private final List<z> nodes = new ArrayList<>();
	private final List<i> edges = new ArrayList<>();
	private final Map<Object, Object> dataProviders = new HashMap<>();
	private final Map<z, Rectangle2D> openBounds = new HashMap<>();
	private ec defaultNode = new db();
	private final sb defaultEdge = new sb();

	/** Sets the realizer new nodes copy. */
	public void lp(ec r) {
		defaultNode = r;
	}

	/** Returns the realizer new nodes copy. */
	public ec wo() {
		return defaultNode;
	}

	/** Returns the edge realizer new edges copy. */
	public sb pp() {
		return defaultEdge;
	}

	/** Creates a node with a copy of the default realizer at (x, y) with the label. */
	public z cq(double x, double y, String label) {
		z node = new z();
		node.realizer = defaultNode.q();
		node.realizer.setFrame(x, y, node.realizer.w, node.realizer.h);
		node.realizer.xb(label);
		nodes.add(node);
		return node;
	}

	/** Creates an edge with a copy of the default edge realizer. */
	public i createEdge(z from, z to) {
		i edge = new i(from, to, defaultEdge.copy());
		from.edges.add(edge);
		if (to != from)
			to.edges.add(edge);
		edges.add(edge);
		return edge;
	}

	/** Returns the realizer of the node. */
	public ec ro(z node) {
		return node.realizer;
	}

	/** Gives the node a new realizer, keeping its place. */
	public void no(z node, ec r) {
		ec old = node.realizer;
		r.setFrame(old.x, old.y, r.w, r.h);
		if (r instanceof s)
			((s) r).state = node.kind == z.FOLDER ? 1 : 0;
		node.realizer = r;
	}

	/** Returns the realizer of the edge. */
	public sb sn(i edge) {
		return edge.realizer;
	}

	/** Sets the label text of the edge. */
	public void un(i edge, String text) {
		edge.realizer.bg().db(text);
	}

	/** Registers a data provider under the key. */
	public void hg(Object key, Object provider) {
		dataProviders.put(key, provider);
	}

	/** Returns the data provider registered under the key, or null. */
	public Object getDataProvider(Object key) {
		return dataProviders.get(key);
	}

	/** Returns the state value of the node. */
	public n ik(z node) {
		if (node.state == null)
			node.state = new n();
		return node.state;
	}

	/** Sets the state value of the node. */
	public void xj(z node, n state) {
		node.state = state;
	}

	/** Removes the node and its edges; its children move to its group. */
	public void ig(z node) {
		for (i e : node.edges.toArray(new i[0]))
			hi(e);
		for (z c : node.children.toArray(new z[0]))
			setParent(c, node.parent);
		setParent(node, null);
		openBounds.remove(node);
		nodes.remove(node);
	}

	private static void setParent(z child, z parent) {
		if (child.parent != null)
			child.parent.children.remove(child);
		child.parent = parent;
		if (parent != null)
			parent.children.add(child);
	}

	/** Removes the edge. */
	public void hi(i edge) {
		edge.source.edges.remove(edge);
		edge.target.edges.remove(edge);
		edges.remove(edge);
	}

	/**
	 * Updates the bounds of the node: an open group is fitted around its children (and so are the
	 * groups around it); any node is made at least minW by minH.
	 */
	public void hk(z node, double minW, double minH) {
		for (z g = node; g != null; g = g.parent) {
			ec r = g.realizer;
			if (g.kind == z.GROUP && !g.children.isEmpty()) {
				Rectangle2D box = null;
				for (z c : g.children) {
					Rectangle2D b = oj(c);
					box = box == null ? b : box.createUnion(b);
				}
				double header = header(r) + 4;
				r.setFrame(box.getX() - FRAME, box.getY() - header, groupWidth(r, box.getWidth()),
						box.getHeight() + header + FRAME);
			}
			if (g == node)
				r.setFrame(r.x, r.y, Math.max(r.w, minW), Math.max(r.h, minH));
		}
	}

	/** Folds an open group: it becomes a folder of its own size, its inside is hidden. */
	public void fold(z group) {
		if (group.kind != z.GROUP)
			return;
		ec r = group.realizer;
		openBounds.put(group, oj(group));
		group.kind = z.FOLDER;
		if (r instanceof s)
			((s) r).state = 1;
		r.setFrame(r.x, r.y, Math.max(60, r.ec().fc() + 30), r.ec().fb() + 20);
		for (z c : group.children)
			deselect(c);
	}

	private static void deselect(z node) {
		node.selected = false;
		for (i e : node.edges)
			e.selected = false;
		for (z c : node.children)
			deselect(c);
	}

	/** Unfolds a folder: its inside shows again at the same place relative to it. */
	public void unfold(z folder) {
		if (folder.kind != z.FOLDER)
			return;
		ec r = folder.realizer;
		folder.kind = z.GROUP;
		if (r instanceof s)
			((s) r).state = 0;
		Rectangle2D old = openBounds.remove(folder);
		if (old == null) {
			hk(folder, 1, 1);
			return;
		}
		double dx = r.x - old.getX(), dy = r.y - old.getY();
		for (z c : folder.children)
			moveBy(c, dx, dy);
		r.setFrame(r.x, r.y, old.getWidth(), old.getHeight());
	}

	/** Moves the node and everything inside it. */
	public void moveBy(z node, double dx, double dy) {
		ec r = node.realizer;
		r.setFrame(r.x + dx, r.y + dy, r.w, r.h);
		Rectangle2D saved = openBounds.get(node);
		if (saved != null)
			saved.setRect(saved.getX() + dx, saved.getY() + dy, saved.getWidth(), saved.getHeight());
		for (z c : node.children)
			moveBy(c, dx, dy);
	}

	/** Sets the bounds of the node. */
	public void setFrame(z node, double x, double y, double w, double h) {
		node.realizer.setFrame(x, y, w, h);
	}

	/** Returns the node itself, or the outermost folder hiding it. */
	public z shown(z node) {
		z shown = node;
		for (z p = node.parent; p != null; p = p.parent)
			if (p.kind == z.FOLDER)
				shown = p;
		return shown;
	}

	/** Returns all nodes (also hidden ones). */
	public List<z> nodes() {
		return nodes;
	}

	/** Returns all edges (also hidden ones). */
	public List<i> edges() {
		return edges;
	}

	/** Returns the bounds of the node. */
	public r oj(z node) {
		ec re = node.realizer;
		return new r(re.x, re.y, re.w, re.h);
	}

	/** Returns the width of a group drawn by the realizer around children that wide. */
	public static double groupWidth(ec re, double inside) {
		return Math.max(inside, re.ec().fc() + 20) + 2 * FRAME;
	}

	/** Returns the height of the header strip of a group drawn by the realizer. */
	public static double header(ec re) {
		return Math.max(18, re.ec().fb() + 6);
	}

	/** Returns the left x of the node. */
	public double rk(z node) {
		return node.realizer.x;
	}

	/** Returns the width of the node. */
	public double gk(z node) {
		return node.realizer.w;
	}

	/** Returns the top y of the node. */
	public double ck(z node) {
		return node.realizer.y;
	}

	/** Returns the height of the node. */
	public double wk(z node) {
		return node.realizer.h;
	}

	/** Returns the centre x of the node. */
	public double pk(z node) {
		return node.realizer.x + node.realizer.w / 2;
	}

	/** Returns the centre y of the node. */
	public double dk(z node) {
		return node.realizer.y + node.realizer.h / 2;
	}
}
