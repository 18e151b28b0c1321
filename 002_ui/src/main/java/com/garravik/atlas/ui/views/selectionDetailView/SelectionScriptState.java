package com.garravik.atlas.ui.views.selectionDetailView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.garravik.atlas.core.indexing.IndexStatus;
import com.garravik.atlas.core.indexing.IndexStatusUtil;
import com.garravik.atlas.ui.internal.l10n.Messages;
import com.garravik.atlas.ui.scripts.selections.AtlasSmartViewScript;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;

/**
 * Which scripts each Smart View has set up for the current index, and the job that sets a script up: it
 * makes the script the view's script on the UI thread. A change of the index makes every script need it
 * again.
 */
public class SelectionScriptState {

	private static final Map<SelectionDetailView, Set<AtlasSmartViewScript>> ready = new HashMap<SelectionDetailView, Set<AtlasSmartViewScript>>();

	/** Starts following the index, which resets the state when it is modified. */
	public static void init() {
		IndexStatusUtil.addIndexStatusChangeListener((oldStatus, newStatus) -> {
			if (newStatus == IndexStatus.MODIFYING) {
				synchronized (ready) {
					ready.clear();
				}
			}
		});
	}

	/** Forgets the state of the view. */
	public static void removeScriptForView(SelectionDetailView view) {
		synchronized (ready) {
			ready.remove(view);
		}
	}

	/** Returns whether the view has not yet set up the script for the current index. */
	public static boolean scriptNeedsUpdating(SelectionDetailView view, AtlasSmartViewScript script) {
		synchronized (ready) {
			return !ready.getOrDefault(view, Set.of()).contains(script);
		}
	}

	/** Returns an unscheduled job that sets the script up for the view. */
	public static Job createUpdateJob(SelectionDetailView view, AtlasSmartViewScript script) {
		return new Job(Messages.bind(Messages.script_initializing, script.getTitle())) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
				PlatformUI.getWorkbench().getDisplay().syncExec(() -> view.setScript(script));
				synchronized (ready) {
					ready.computeIfAbsent(view, v -> new HashSet<AtlasSmartViewScript>()).add(script);
				}
				return Status.OK_STATUS;
			}
		};
	}
}
