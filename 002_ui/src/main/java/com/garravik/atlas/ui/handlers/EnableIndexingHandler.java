package com.garravik.atlas.ui.handlers;

import com.garravik.atlas.core.index.ProjectPropertiesUtil;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * The projects mapping (indexing) is enabled for.
 */
public class EnableIndexingHandler {

	private EnableIndexingHandler() {
	}

	/** @return the open workspace projects whose mapping is enabled, never null */
	public static Collection<IProject> projects() {
		Collection<IProject> projects = new ArrayList<>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (project.isOpen() && ProjectPropertiesUtil.isIndexingEnabled(project)) {
				projects.add(project);
			}
		}
		return projects;
	}
}
