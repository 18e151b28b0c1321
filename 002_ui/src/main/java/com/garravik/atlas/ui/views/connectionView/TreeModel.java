package com.garravik.atlas.ui.views.connectionView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.TreePath;

/**
 * The workspace resources of one Connection View pane, shown as a tree: resources are grouped under an entry
 * for their project, which is a phantom unless the project itself was added. Safe to use from any thread;
 * listeners are told of every change on the thread that made it.
 */
public class TreeModel {

	/** Told when the resources of a model change. */
	public interface ModelChangeListener {
		/** Called after a change. */
		void onModelChange();
	}

	private final List<IResource> resources = new ArrayList<IResource>();
	private final List<ModelChangeListener> listeners = new CopyOnWriteArrayList<ModelChangeListener>();

	/** Adds a change listener. */
	public void addListener(ModelChangeListener listener) {
		listeners.add(listener);
	}

	/** Removes a change listener. */
	public void removeListener(ModelChangeListener listener) {
		listeners.remove(listener);
	}

	/** Returns a copy of the resources, in the order they were added. */
	public synchronized List<IResource> getResources() {
		return new ArrayList<IResource>(resources);
	}

	/** Adds the resources that are not yet in the model. */
	public void add(Collection<? extends IResource> added) {
		synchronized (this) {
			for (IResource r : added)
				if (!resources.contains(r))
					resources.add(r);
		}
		fire();
	}

	/** Replaces all resources with the given ones. */
	public void set(Collection<IResource> replacement) {
		synchronized (this) {
			resources.clear();
			resources.addAll(replacement);
		}
		fire();
	}

	/** Removes all resources. */
	public void clear() {
		set(new ArrayList<IResource>());
	}

	/**
	 * Removes the entries at the ends of the paths; a phantom entry takes its children with it.
	 * 
	 * @param notify whether listeners are told of the change
	 */
	public void remove(List<TreePath> paths, boolean notify) {
		synchronized (this) {
			for (TreePath path : paths) {
				ITreeEntry entry = (ITreeEntry) path.getLastSegment();
				if (entry.getPhantom())
					resources.removeIf(r -> r.getProject().equals(entry.getResource()));
				else
					resources.remove(entry.getResource());
			}
		}
		if (notify)
			fire();
	}

	/**
	 * Returns whether the resource, or a resource that contains it, is in the model.
	 */
	public synchronized boolean covers(IResource resource) {
		for (IResource r : resources)
			if (r.getFullPath().isPrefixOf(resource.getFullPath()))
				return true;
		return false;
	}

	/** Returns the top entries of the tree. */
	synchronized Entry[] getRoots() {
		Map<IProject, Entry> roots = new LinkedHashMap<IProject, Entry>();
		for (IResource r : resources) {
			Entry group = roots.computeIfAbsent(r.getProject(), p -> new Entry(p, true));
			if (r instanceof IProject)
				group.phantom = false;
			else
				group.children.add(new Entry(r, false));
		}
		return roots.values().toArray(new Entry[roots.size()]);
	}

	private void fire() {
		for (ModelChangeListener listener : listeners)
			listener.onModelChange();
	}

	/** An entry of the tree. Entries are equal when they show the same resource in the same way. */
	static class Entry implements ITreeEntry {
		final IResource resource;
		boolean phantom;
		final List<Entry> children = new ArrayList<Entry>();

		Entry(IResource resource, boolean phantom) {
			this.resource = resource;
			this.phantom = phantom;
		}

		@Override
		public IResource getResource() {
			return resource;
		}

		@Override
		public boolean getPhantom() {
			return phantom;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Entry && ((Entry) o).resource.equals(resource) && ((Entry) o).phantom == phantom;
		}

		@Override
		public int hashCode() {
			return Objects.hash(resource, phantom);
		}
	}
}
