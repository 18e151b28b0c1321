package com.garravik.atlas.ui.scripts.selections;

import com.garravik.atlas.core.script.StyledResult;
import com.garravik.atlas.ui.selection.event.IAtlasSelectionEvent;

/**
 * A Smart View script whose graph grows or shrinks by steps above (top) and below (bottom) the selection.
 * Integer.MAX_VALUE stands for as many steps as there are.
 */
public interface IResizableScript {

	/** Returns the number of steps above the selection to show first. */
	int getDefaultStepTop();

	/** Returns the number of steps below the selection to show first. */
	int getDefaultStepBottom();

	/** Returns the graph for the selection with the given numbers of steps. */
	StyledResult evaluate(IAtlasSelectionEvent event, int top, int bottom);
}
