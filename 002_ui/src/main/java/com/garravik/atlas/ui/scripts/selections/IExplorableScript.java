package com.garravik.atlas.ui.scripts.selections;

import com.garravik.atlas.core.script.FrontierStyledResult;
import com.garravik.atlas.core.script.StyledResult;
import com.garravik.atlas.ui.selection.event.FrontierEdgeExploreEvent;

/**
 * A Smart View script whose graph can be extended across its frontier edges.
 */
public interface IExplorableScript {

	/**
	 * Returns the previous graph extended across the event's frontier edge. The previous result is null
	 * when nothing was explored since the view last drew a selection.
	 */
	StyledResult explore(FrontierEdgeExploreEvent event, FrontierStyledResult previous);
}
