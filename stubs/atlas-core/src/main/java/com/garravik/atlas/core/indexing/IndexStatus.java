// Stand-in for the analysis engine's index state (com.garravik.atlas.core.indexing).
package com.garravik.atlas.core.indexing;

/**
 * The state of the index.
 */
public enum IndexStatus {
	/** No index is loaded. */
	UNINDEXED,
	/** The index is being changed (loaded). */
	MODIFYING,
	/** An index is loaded and can be queried. */
	READY
}
