package com.garravik.atlas.ui.selection;

import com.garravik.atlas.ui.selection.event.IAtlasSelectionEvent;

/**
 * A listener told about each new Atlas selection (see {@link SelectionUtil}).
 */
public interface IAtlasSelectionListener {
	/** Called with the new Atlas selection. */
	void selectionChanged(IAtlasSelectionEvent event);
}
