/*
 * Pairs a workbench selection and its part with the selected Atlas elements as a query. Emptiness
 * is worked out once, in the constructor, so isEmpty never evaluates the query again.
 */
package com.garravik.atlas.ui.selection.event;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

import com.garravik.atlas.core.query.Q;

/**
 * An Atlas selection made from a workbench selection.
 */
public class AtlasSelectionEvent implements IAtlasSelectionEvent {
	private final IWorkbenchPart part;
	private final ISelection workbenchSelection;
	private final Q selection;
	private final boolean empty;

	/** Creates the event; selection holds the selected elements. */
	public AtlasSelectionEvent(IWorkbenchPart part, ISelection workbenchSelection, Q selection) {
		this.part = part;
		this.workbenchSelection = workbenchSelection;
		this.selection = selection;
		// The event is empty only when the query has neither nodes nor edges; a lone selected edge
		// makes it non-empty.
		this.empty = selection.eval().nodes().isEmpty() && selection.eval().edges().isEmpty();
	}

	@Override
	public Q getSelection() {
		return selection;
	}

	@Override
	public boolean isEmpty() {
		return empty;
	}

	@Override
	public IWorkbenchPart getContributingPart() {
		return part;
	}

	@Override
	public ISelection getWorkbenchSelection() {
		return workbenchSelection;
	}
}
