package com.garravik.atlas.ui.selection;

import com.garravik.atlas.ui.selection.event.FrontierEdgeExploreEvent;

/**
 * Told when the user asks to explore a frontier edge of a Smart View.
 */
public interface IFrontierEdgeExploreListener {

	/**
	 * Called with the edge to explore and the selection the graph was drawn for.
	 */
	void onExplored(FrontierEdgeExploreEvent event);
}
