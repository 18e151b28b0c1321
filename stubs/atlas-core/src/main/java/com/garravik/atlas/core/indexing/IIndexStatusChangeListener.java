// Stand-in for the analysis engine's index state (com.garravik.atlas.core.indexing): a listener to its changes.
package com.garravik.atlas.core.indexing;

/**
 * Hears every change of the index status (on the thread that changes it, often not the UI thread).
 */
@FunctionalInterface
public interface IIndexStatusChangeListener {

	/** Called after the status changed. */
	void indexStatusChanged(IndexStatus oldStatus, IndexStatus newStatus);
}
