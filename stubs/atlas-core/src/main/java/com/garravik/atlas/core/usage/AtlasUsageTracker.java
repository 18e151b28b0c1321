// Stand-in for the analysis engine's usage tracker (com.garravik.atlas.core.usage): it keeps and sends nothing.
package com.garravik.atlas.core.usage;

/**
 * Told how often the views are used and how many nodes they showed; nothing reads the counts, so none are kept.
 */
public final class AtlasUsageTracker {
	private static final AtlasUsageTracker INSTANCE = new AtlasUsageTracker();

	private AtlasUsageTracker() {
	}

	/** @return the tracker */
	public static AtlasUsageTracker getInstance() {
		return INSTANCE;
	}

	/** Told of uses of the Connection View and the nodes shown. */
	public void increaseConnectionViewUsage(int uses, long nodes) {
	}

	/** Told of uses of the Smart View and the nodes shown. */
	public void increaseSmartViewUsage(int uses, long nodes) {
	}
}
