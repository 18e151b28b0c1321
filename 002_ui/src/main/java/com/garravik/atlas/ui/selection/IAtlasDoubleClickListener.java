package com.garravik.atlas.ui.selection;

import com.garravik.atlas.core.db.graph.GraphElement;

/**
 * Contributed through the extension point com.garravik.atlas.ui.doubleClickListeners: told when
 * a node or edge is double-clicked in an Atlas graph.
 */
public interface IAtlasDoubleClickListener {
	/** Called with the double-clicked element. */
	void handleDoubleClick(GraphElement element);
}
