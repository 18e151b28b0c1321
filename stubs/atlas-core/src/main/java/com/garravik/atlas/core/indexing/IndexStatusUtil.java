// Stand-in for the analysis engine's index state (com.garravik.atlas.core.indexing): the status and its listeners.
package com.garravik.atlas.core.indexing;

import com.garravik.atlas.core.log.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The index status; listeners hear every change.
 */
public final class IndexStatusUtil {
	private static final CopyOnWriteArrayList<IIndexStatusChangeListener> LISTENERS = new CopyOnWriteArrayList<IIndexStatusChangeListener>();
	private static volatile IndexStatus status = IndexStatus.UNINDEXED;

	private IndexStatusUtil() {
	}

	/** @return the current status */
	public static IndexStatus getIndexStatus() {
		return status;
	}

	/** Adds the listener (once). */
	public static void addIndexStatusChangeListener(IIndexStatusChangeListener listener) {
		LISTENERS.addIfAbsent(listener);
	}

	/** Removes the listener. */
	public static void removeIndexStatusChangeListener(IIndexStatusChangeListener listener) {
		LISTENERS.remove(listener);
	}

	static synchronized void setIndexStatus(IndexStatus newStatus) {
		IndexStatus old = status;
		if (old == newStatus) {
			return;
		}
		status = newStatus;
		for (IIndexStatusChangeListener l : LISTENERS) {
			try {
				l.indexStatusChanged(old, newStatus);
			} catch (RuntimeException e) {
				Log.error("Index status listener failed", e);
			}
		}
	}
}
