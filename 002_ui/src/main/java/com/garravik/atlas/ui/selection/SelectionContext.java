package com.garravik.atlas.ui.selection;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * A workbench selection and the part it came from, to be converted into an Atlas selection.
 */
public class SelectionContext {
	private final IWorkbenchPart part;
	private final ISelection selection;

	/** Creates the context. */
	public SelectionContext(IWorkbenchPart part, ISelection selection) {
		this.part = part;
		this.selection = selection;
	}

	/** Returns the part the selection came from (may be null). */
	public IWorkbenchPart getPart() {
		return part;
	}

	/** Returns the workbench selection (may be null). */
	public ISelection getSelection() {
		return selection;
	}
}
