// Stand-in for the analysis engine's tag registry (com.garravik.atlas.core.db.tags).
package com.garravik.atlas.core.db.tags;

import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.xcsg.XCSG;

/**
 * Tag lookups.
 */
public final class Tags {

	/** The instance. */
	public static final Tags I = new Tags();

	private Tags() {
	}

	/**
	 * @return the kind of the element: its first tag other than {@link XCSG#Node} and {@link XCSG#Edge}, or null
	 */
	public String getKind(GraphElement ge) {
		for (String tag : ge.tags()) {
			if (!tag.equals(XCSG.Node) && !tag.equals(XCSG.Edge)) {
				return tag;
			}
		}
		return null;
	}
}
