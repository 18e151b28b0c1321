// Stand-in for the graph drawing library (y.*): the layered (hierarchic) layouter.
package y.h.d;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import y.b.i;
import y.b.z;
import y.h.rb;
import y.j.ec;
import y.j.vc;

/**
 * A layered layout: edges point downwards (cycles are broken), each layer is ordered by the
 * mean place of the nodes above, nodes without edges are packed in rows below. Open groups are
 * laid out inside first and then placed as one box around their children.
 */
public class d extends rb {
	private static final double GAP = 20, LAYER_GAP = 45, FRAME = 10;

	@Override
	public void layout(vc graph) {
		List<z> edges = new ArrayList<>();
		for (i e : graph.edges()) {
			z a = graph.shown(e.source), b = graph.shown(e.target);
			if (a != b) {
				edges.add(a);
				edges.add(b);
			}
		}
		List<z> roots = new ArrayList<>();
		for (z n : graph.nodes())
			if (n.parent == null)
				roots.add(n);
		place(graph, roots, edges);
	}

	/** Places the items with their top-left corner area at (0, 0); returns {width, height}. */
	private double[] place(vc g, List<z> items, List<z> edges) {
		for (z n : items)
			size(g, n, edges);
		Set<z> set = new HashSet<>(items);
		Map<z, Set<z>> out = new LinkedHashMap<>();
		for (z n : items)
			out.put(n, new LinkedHashSet<>());
		Set<z> linked = new HashSet<>();
		for (int k = 0; k < edges.size(); k += 2) {
			z a = within(edges.get(k), set), b = within(edges.get(k + 1), set);
			if (a != null && b != null && a != b) {
				out.get(a).add(b);
				linked.add(a);
				linked.add(b);
			}
		}
		// break cycles and order topologically (depth-first, reversed finishing order)
		List<z> order = new ArrayList<>();
		Set<z> done = new HashSet<>(), active = new HashSet<>();
		for (z n : items)
			if (linked.contains(n))
				visit(n, out, done, active, order);
		Map<z, Integer> layer = new HashMap<>();
		for (int k = order.size() - 1; k >= 0; k--) {
			z n = order.get(k);
			layer.putIfAbsent(n, 0);
			for (z m : out.get(n))
				layer.merge(m, layer.get(n) + 1, Math::max);
		}
		List<List<z>> layers = new ArrayList<>();
		for (z n : items)
			if (layer.containsKey(n)) {
				while (layers.size() <= layer.get(n))
					layers.add(new ArrayList<>());
				layers.get(layer.get(n)).add(n);
			}
		// order each layer by the mean position of its neighbours in the layer above
		Map<z, Double> pos = new HashMap<>();
		for (List<z> row : layers) {
			for (z n : row) {
				double sum = 0;
				int count = 0;
				for (z m : out.keySet())
					if (out.get(m).contains(n) && pos.containsKey(m)) {
						sum += pos.get(m);
						count++;
					}
				pos.put(n, count == 0 ? row.indexOf(n) : sum / count);
			}
			row.sort(Comparator.comparingDouble(pos::get));
			for (int k = 0; k < row.size(); k++)
				pos.put(row.get(k), (double) k);
		}
		double width = 0, top = 0;
		for (List<z> row : layers)
			width = Math.max(width, rowWidth(g, row));
		for (List<z> row : layers)
			top = putRow(g, row, (width - rowWidth(g, row)) / 2, top) + LAYER_GAP;
		// pack the unlinked items in rows
		List<z> single = new ArrayList<>();
		double area = 0;
		for (z n : items)
			if (!linked.contains(n)) {
				single.add(n);
				area += (g.gk(n) + GAP) * (g.wk(n) + GAP);
			}
		double limit = Math.max(width, Math.sqrt(area) * 1.6);
		List<z> row = new ArrayList<>();
		for (z n : single) {
			if (!row.isEmpty() && rowWidth(g, row) + GAP + g.gk(n) > limit) {
				top = putRow(g, row, 0, top) + GAP;
				row.clear();
			}
			row.add(n);
		}
		if (!row.isEmpty())
			top = putRow(g, row, 0, top) + GAP;
		double w = 0, h = 0;
		for (z n : items) {
			w = Math.max(w, g.rk(n) + g.gk(n));
			h = Math.max(h, g.ck(n) + g.wk(n));
		}
		return new double[] { w, h };
	}

	/** Sizes the item: an open group is laid out inside and framed; a childless group gets a box. */
	private void size(vc g, z n, List<z> edges) {
		ec r = g.ro(n);
		if (n.kind == z.PLAIN)
			return;
		if (n.kind == z.FOLDER || n.children.isEmpty()) {
			g.setFrame(n, g.rk(n), g.ck(n), Math.max(60, r.ec().fc() + 30), r.ec().fb() + 20);
			return;
		}
		double[] inside = place(g, n.children, edges);
		double header = vc.header(r) + 4;
		for (z c : n.children)
			g.moveBy(c, FRAME, header);
		g.setFrame(n, 0, 0, vc.groupWidth(r, inside[0]), inside[1] + header + FRAME);
	}

	private static z within(z n, Set<z> set) {
		while (n != null && !set.contains(n))
			n = n.parent;
		return n;
	}

	private static void visit(z n, Map<z, Set<z>> out, Set<z> done, Set<z> active,
			List<z> order) {
		if (done.contains(n))
			return;
		done.add(n);
		active.add(n);
		for (z m : new ArrayList<>(out.get(n))) {
			if (active.contains(m))
				out.get(n).remove(m);
			else
				visit(m, out, done, active, order);
		}
		active.remove(n);
		order.add(n);
	}

	private static double rowWidth(vc g, List<z> row) {
		double w = -GAP;
		for (z n : row)
			w += g.gk(n) + GAP;
		return w;
	}

	/** Puts the row from (x, top), centring the items vertically; returns the row's bottom. */
	private static double putRow(vc g, List<z> row, double x, double top) {
		double h = 0;
		for (z n : row)
			h = Math.max(h, g.wk(n));
		for (z n : row) {
			g.moveBy(n, x - g.rk(n), top + (h - g.wk(n)) / 2 - g.ck(n));
			x += g.gk(n) + GAP;
		}
		return top + h;
	}
}
