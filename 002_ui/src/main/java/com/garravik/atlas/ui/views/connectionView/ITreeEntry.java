package com.garravik.atlas.ui.views.connectionView;

import org.eclipse.core.resources.IResource;

/**
 * An entry of a Connection View pane.
 */
public interface ITreeEntry {

	/** Returns the workspace resource of this entry. */
	IResource getResource();

	/**
	 * Returns whether this entry only groups the entries below it (a project none of whose resources was
	 * added whole). Phantom entries are always shown expanded.
	 */
	boolean getPhantom();
}
