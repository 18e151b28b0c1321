package com.garravik.atlas.ui.selection;

import com.garravik.atlas.core.script.FrontierEdge;
import com.garravik.atlas.ui.selection.event.FrontierEdgeExploreEvent;
import com.garravik.atlas.ui.selection.event.IAtlasSelectionEvent;
import com.garravik.atlas.ui.views.selectionDetailView.SelectionDetailView;

/**
 * Relays frontier edge double-clicks to the explore listener of the most recently focused Smart View.
 */
public class FrontierEdgeExploreUtil {

	private static volatile IFrontierEdgeExploreListener listener;

	/**
	 * Sets the listener that receives later explore requests.
	 */
	public static void setExploreListener(IFrontierEdgeExploreListener exploreListener) {
		listener = exploreListener;
	}

	/**
	 * Tells the listener to explore the edge, starting from the selection the view last graphed.
	 */
	public static void notifyListener(FrontierEdge edge, IAtlasSelectionEvent center, SelectionDetailView view) {
		IFrontierEdgeExploreListener l = listener;
		if (l != null && center != null)
			l.onExplored(new FrontierEdgeExploreEvent(edge, center, view));
	}
}
