// Stand-in for the analysis engine's usage tracker (com.garravik.atlas.core.usage): counts kept in memory, sent nowhere.
package com.garravik.atlas.core.usage;

/**
 * Counts how often the views are used and how many nodes they showed; the counts stay in memory.
 */
public final class AtlasUsageTracker {
	private static final AtlasUsageTracker INSTANCE = new AtlasUsageTracker();
	private long connectionViewUses, connectionViewNodes, smartViewUses, smartViewNodes;

	private AtlasUsageTracker() {
	}

	/** @return the tracker */
	public static AtlasUsageTracker getInstance() {
		return INSTANCE;
	}

	/** Counts uses of the Connection View and the nodes shown. */
	public synchronized void increaseConnectionViewUsage(int uses, long nodes) {
		connectionViewUses += uses;
		connectionViewNodes += nodes;
	}

	/** Counts uses of the Smart View and the nodes shown. */
	public synchronized void increaseSmartViewUsage(int uses, long nodes) {
		smartViewUses += uses;
		smartViewNodes += nodes;
	}
}
