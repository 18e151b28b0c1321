// Stand-in for the graph drawing library (y.*): the GraphML writer.
package y.i;

import java.awt.Color;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.b.i;
import y.b.z;
import y.j.vc;

/**
 * Writes a graph as GraphML: each node with its label, bounds, fill colour and kind (groups hold
 * their children in a nested graph), each edge with its label.
 */
public class r extends h {
	private static final String[][] KEYS = { { "label", "all", "string" }, { "x", "node", "double" },
			{ "y", "node", "double" }, { "width", "node", "double" }, { "height", "node", "double" },
			{ "fill", "node", "string" }, { "kind", "node", "string" } };
	private static final String[] KINDS = { "node", "group", "folder" };

	@Override
	public void c(vc graph, String path) throws IOException {
		Map<z, String> ids = new HashMap<>();
		for (z n : graph.nodes())
			ids.put(n, "n" + ids.size());
		try (Writer out = Files.newBufferedWriter(Paths.get(path), StandardCharsets.UTF_8)) {
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<graphml xmlns=\"http://graphml.graphdrawing.org/xmlns\">\n");
			for (String[] k : KEYS)
				out.write("  <key id=\"" + k[0] + "\" for=\"" + k[1] + "\" attr.name=\"" + k[0] + "\" attr.type=\"" + k[2] + "\"/>\n");
			out.write("  <graph id=\"G\" edgedefault=\"directed\">\n");
			for (z n : graph.nodes())
				if (n.parent == null)
					node(out, graph, n, ids, "    ");
			int e = 0;
			for (i ed : graph.edges()) {
				out.write("    <edge id=\"e" + e++ + "\" source=\"" + ids.get(ed.source) + "\" target=\"" + ids.get(ed.target) + "\">");
				data(out, "label", graph.sn(ed).bg().getText());
				out.write("</edge>\n");
			}
			out.write("  </graph>\n</graphml>\n");
		}
	}

	private static void node(Writer out, vc graph, z n, Map<z, String> ids, String indent) throws IOException {
		Color c = graph.ro(n).cc();
		out.write(indent + "<node id=\"" + ids.get(n) + "\">");
		data(out, "label", graph.ro(n).sc());
		data(out, "x", String.valueOf(graph.rk(n)));
		data(out, "y", String.valueOf(graph.ck(n)));
		data(out, "width", String.valueOf(graph.gk(n)));
		data(out, "height", String.valueOf(graph.wk(n)));
		data(out, "fill", c == null ? "" : String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue()));
		data(out, "kind", KINDS[n.kind]);
		List<z> children = n.children;
		if (!children.isEmpty()) {
			out.write("\n" + indent + "  <graph id=\"" + ids.get(n) + ":\" edgedefault=\"directed\">\n");
			for (z child : children)
				node(out, graph, child, ids, indent + "    ");
			out.write(indent + "  </graph>\n" + indent);
		}
		out.write("</node>\n");
	}

	private static void data(Writer out, String key, String value) throws IOException {
		String v = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		out.write("<data key=\"" + key + "\">" + v + "</data>");
	}
}
