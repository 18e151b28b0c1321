// Stand-in for the analysis engine's saved index (com.garravik.atlas.core): reads a plain-text graph into the universe.
package com.garravik.atlas.core.db.graph;

import com.garravik.atlas.core.db.set.AtlasHashSet;
import com.garravik.atlas.core.index.common.SourceCorrespondence;
import com.garravik.atlas.core.xcsg.XCSG;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

/**
 * Reads a saved index into {@link Graph#U}. One element a line, blank lines and lines starting with '#' skipped:
 * <pre>
 * node &lt;id&gt; &lt;tag,tag,...|-&gt; [key=value;key=value...]
 * edge &lt;id&gt; &lt;fromId&gt; &lt;toId&gt; &lt;tag,tag,...|-&gt; [key=value;...]
 * </pre>
 * The key "name" stands for {@link XCSG#name}; "source" (value path:offset:length, the path in the workspace)
 * for {@link XCSG#sourceCorrespondence}.
 */
public final class SavedIndex {
	private SavedIndex() {
	}

	/**
	 * Replaces the universe with the graph in the file.
	 *
	 * @throws IOException if the file cannot be read or a line is malformed
	 */
	public static void load(File file) throws IOException {
		AtlasHashSet<Node> nodes = new AtlasHashSet<Node>();
		AtlasHashSet<Edge> edges = new AtlasHashSet<Edge>();
		Map<String, Node> byId = new HashMap<String, Node>();
		int lineNumber = 0;
		for (String line : Files.readAllLines(file.toPath())) {
			lineNumber++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			boolean isNode = line.startsWith("node ");
			String[] f = line.split("\\s+", isNode ? 4 : 6);
			GraphElement ge;
			if (isNode && f.length >= 3) {
				Node n = new Node(f[1]);
				byId.put(f[1], n);
				nodes.add(n);
				ge = n;
			} else if (line.startsWith("edge ") && f.length >= 5 && byId.containsKey(f[2]) && byId.containsKey(f[3])) {
				Edge e = new Edge(f[1], byId.get(f[2]), byId.get(f[3]));
				edges.add(e);
				ge = e;
			} else {
				throw new IOException(file + ":" + lineNumber + ": malformed line (or an edge to a node not yet given)");
			}
			int t = isNode ? 2 : 4;
			if (!f[t].equals("-")) {
				Collections.addAll(ge.tags, f[t].split(","));
			}
			if (f.length > t + 1) {
				for (String kv : f[t + 1].split(";")) {
					int eq = kv.indexOf('=');
					if (eq > 0) {
						putAttr(ge, kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
					}
				}
			}
		}
		UncheckedGraph u = (UncheckedGraph) Graph.U;
		u.nodes = nodes;
		u.edges = edges;
	}

	private static void putAttr(GraphElement ge, String key, String value) {
		if (key.equals("name")) {
			key = XCSG.name;
		} else if (key.equals("source")) {
			int b = value.lastIndexOf(':'), a = value.lastIndexOf(':', b - 1);
			SourceCorrespondence sc = new SourceCorrespondence(
					ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(value.substring(0, a))),
					Integer.parseInt(value.substring(a + 1, b)), Integer.parseInt(value.substring(b + 1)));
			ge.attrs.put(XCSG.sourceCorrespondence, ge instanceof Edge ? List.of(sc) : sc);
			return;
		}
		ge.attrs.put(key, value);
	}
}
