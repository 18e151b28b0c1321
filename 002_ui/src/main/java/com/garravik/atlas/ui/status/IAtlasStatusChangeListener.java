package com.garravik.atlas.ui.status;

/**
 * A view that shows the Atlas status and refreshes when it changes.
 */
public interface IAtlasStatusChangeListener {

	/** Shows the given status; may be called from any thread. */
	void acceptStatusMessage(AtlasStatusMessage atlasStatusMessage);

	/** @return the name of the view or plug-in listening */
	String getPluginName();

	/** Refreshes the view after a status change. */
	void refreshView();
}
