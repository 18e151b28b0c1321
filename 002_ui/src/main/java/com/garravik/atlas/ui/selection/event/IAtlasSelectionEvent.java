package com.garravik.atlas.ui.selection.event;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

import com.garravik.atlas.core.query.Q;

/**
 * An Atlas selection: the selected graph elements as a query, with the workbench selection and
 * part it came from.
 */
public interface IAtlasSelectionEvent {
	/** Returns the selected elements. */
	Q getSelection();

	/** Returns true when nothing is selected. */
	boolean isEmpty();

	/** Returns the part the selection came from (may be null). */
	IWorkbenchPart getContributingPart();

	/** Returns the workbench selection it was made from (may be null). */
	ISelection getWorkbenchSelection();
}
