package com.garravik.atlas.ui.views;

import java.util.concurrent.atomic.AtomicBoolean;

import com.garravik.atlas.core.indexing.IIndexStatusChangeListener;
import com.garravik.atlas.core.indexing.IndexStatus;
import com.garravik.atlas.core.indexing.IndexStatusUtil;
import com.garravik.atlas.core.log.Log;

/**
 * A thread that runs {@link #doUpdate(Object)} for the newest requested input, one at a time.
 * Requests that arrive while an update runs collapse to the latest one. The thread follows the
 * index status and calls {@link #indexModifyingOpStarted()} and {@link #indexModifyingOpEnded()}
 * on itself; requests wait while the index is being modified.
 *
 * @param <T> the input type
 */
public abstract class UpdateThread<T> extends Thread {

	/** True while no update runs (idle, waiting or paused for an index modification). */
	protected final AtomicBoolean paused = new AtomicBoolean(true);

	private final Object lock = new Object();
	private T pending;
	private boolean hasPending, cancelled, modifying;
	private int indexStarts, indexEnds;

	private final IIndexStatusChangeListener indexListener = (oldStatus, newStatus) -> {
		synchronized (lock) {
			if (newStatus == IndexStatus.MODIFYING && oldStatus != IndexStatus.MODIFYING)
				indexStarts++;
			else if (oldStatus == IndexStatus.MODIFYING && newStatus != IndexStatus.MODIFYING)
				indexEnds++;
			lock.notifyAll();
		}
	};

	/** Creates the thread (a daemon) and subscribes it to index status changes. */
	public UpdateThread() {
		setDaemon(true);
		IndexStatusUtil.addIndexStatusChangeListener(indexListener);
	}

	/** Runs one update on this thread. */
	public abstract void doUpdate(T input);

	/** Asks for an update with the given input; callable from any thread. */
	public void requestUpdate(T input) {
		synchronized (lock) {
			pending = input;
			hasPending = true;
			lock.notifyAll();
		}
	}

	/** Stops the thread; a running update finishes first. */
	public void cancel() {
		IndexStatusUtil.removeIndexStatusChangeListener(indexListener);
		synchronized (lock) {
			cancelled = true;
			lock.notifyAll();
		}
	}

	/** Called on this thread when an index modifying operation starts. */
	public void indexModifyingOpStarted() {
	}

	/** Called on this thread when an index modifying operation ends. */
	public void indexModifyingOpEnded() {
	}

	@Override
	public void run() {
		while (true) {
			T input;
			boolean start = false, end = false;
			synchronized (lock) {
				while (!cancelled && indexStarts == 0 && indexEnds == 0 && (!hasPending || modifying)) {
					paused.set(true);
					try {
						lock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (cancelled)
					return;
				input = pending;
				if (indexStarts > 0) {
					indexStarts--;
					modifying = start = true;
				} else if (indexEnds > 0) {
					indexEnds--;
					modifying = false;
					end = true;
				} else {
					hasPending = false;
					paused.set(false);
				}
			}
			try {
				if (start)
					indexModifyingOpStarted();
				else if (end)
					indexModifyingOpEnded();
				else
					doUpdate(input);
			} catch (Throwable t) {
				Log.error("Error in " + getName(), t);
			}
		}
	}
}
