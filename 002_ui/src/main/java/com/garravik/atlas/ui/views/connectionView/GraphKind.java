package com.garravik.atlas.ui.views.connectionView;

import com.garravik.atlas.core.query.Attr;
import com.garravik.atlas.core.query.Q;
import com.garravik.atlas.core.script.Common;
import com.garravik.atlas.core.xcsg.XCSG;

/**
 * The kinds of connection graph the Connection View draws, each following edges of its own tags.
 */
public enum GraphKind {
	CALL(new Script("Call", Attr.Edge.CALL)),
	DATA_FLOW(new Script("Data Flow", XCSG.DataFlow_Edge)),
	TYPE_HIERARCHY(new Script("Type Hierarchy", XCSG.Supertype));

	private final Script script;

	GraphKind(Script script) {
		this.script = script;
	}

	/** Returns the script that computes graphs of this kind. */
	public Script getScript() {
		return script;
	}

	/** Returns the titles of all kinds, for the dropdown. */
	public static String[] getAllScriptTitles() {
		GraphKind[] kinds = values();
		String[] titles = new String[kinds.length];
		for (int i = 0; i < kinds.length; i++)
			titles[i] = kinds[i].script.getTitle();
		return titles;
	}

	/** Returns the kind with the title, or the first kind if none has it. */
	public static GraphKind getGraphKind(String title) {
		for (GraphKind kind : values())
			if (kind.script.getTitle().equals(title))
				return kind;
		return CALL;
	}

	/** Computes the connection graph along edges with the given tags. */
	public static class Script {
		private final String title;
		private final String[] tags;

		Script(String title, String... tags) {
			this.title = title;
			this.tags = tags;
		}

		/** Returns the title shown in the dropdown. */
		public String getTitle() {
			return title;
		}

		/**
		 * Returns the nodes and edges on paths from the roots to the leaves, leaving out the omissions, with
		 * the nodes that contain them.
		 */
		public Q connect(Q roots, Q leaves, Q omissions) {
			Q edges = Common.edges(tags).difference(omissions);
			Q between = edges.forward(roots).intersection(edges.reverse(leaves));
			return between.union(between.containers());
		}
	}
}
