package com.garravik.atlas.ui.util;

import com.garravik.atlas.core.indexing.IIndexStatusChangeListener;
import com.garravik.atlas.core.indexing.IndexStatus;
import com.garravik.atlas.core.indexing.IndexStatusUtil;
import com.garravik.atlas.core.script.Common;
import com.garravik.atlas.core.xcsg.XCSG;

import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;

/**
 * The index status of workspace projects: a project is in the code map when the loaded code map holds a Project
 * node of its name. Listeners hear every change of the code map.
 */
public class ProjectIndexStatusUtil {

	/** Hears changes of the projects' index status (on any thread). */
	public interface IProjectIndexStatusChangeListener {
		/** Called after the index status of projects may have changed. */
		void projectIndexStatusChanged();
	}

	private static final CopyOnWriteArrayList<IProjectIndexStatusChangeListener> listeners = new CopyOnWriteArrayList<>();
	private static final IIndexStatusChangeListener indexListener = (oldStatus, newStatus) -> {
		for (IProjectIndexStatusChangeListener listener : listeners) {
			listener.projectIndexStatusChanged();
		}
	};

	private ProjectIndexStatusUtil() {
	}

	/** Adds a listener. */
	public static synchronized void addProjectIndexStatusChangeListener(IProjectIndexStatusChangeListener listener) {
		listeners.addIfAbsent(listener);
		IndexStatusUtil.addIndexStatusChangeListener(indexListener);
	}

	/** Removes a listener. */
	public static synchronized void removeProjectIndexStatusChangeListener(IProjectIndexStatusChangeListener listener) {
		listeners.remove(listener);
		if (listeners.isEmpty()) {
			IndexStatusUtil.removeIndexStatusChangeListener(indexListener);
		}
	}

	/** @return whether the loaded code map holds the project */
	public static boolean isInCodeMap(IProject project) {
		return IndexStatusUtil.getIndexStatus() == IndexStatus.READY && !Common.universe()
				.nodesTaggedWithAny(XCSG.Project).selectNode(XCSG.name, project.getName()).eval().nodes().isEmpty();
	}
}
