package com.garravik.atlas.ui.scripts.selections;

import com.garravik.atlas.core.script.StyledResult;
import com.garravik.atlas.ui.selection.event.IAtlasSelectionEvent;

/**
 * A Smart View script: computes the graph to show for an Atlas selection.
 */
public interface AtlasSmartViewScript {

	/** Returns the title shown in the Smart View's script dropdown. */
	String getTitle();

	/** Returns the graph to show for the selection, or null to keep the current one. */
	StyledResult selectionChanged(IAtlasSelectionEvent event);
}
