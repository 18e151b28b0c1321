package com.garravik.atlas.ui.selection.event;

import com.garravik.atlas.core.query.Q;
import com.garravik.atlas.core.script.FrontierEdge;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * A request to explore a frontier edge of the graph drawn for a selection (the center). It reads as that
 * selection, contributed by the view the edge was clicked in.
 */
public class FrontierEdgeExploreEvent implements IAtlasSelectionEvent {

	private final FrontierEdge frontierEdge;
	private final IAtlasSelectionEvent center;
	private final IWorkbenchPart part;

	/**
	 * @param frontierEdge the edge to explore
	 * @param center the selection the explored graph was drawn for
	 * @param part the view the edge was clicked in
	 */
	public FrontierEdgeExploreEvent(FrontierEdge frontierEdge, IAtlasSelectionEvent center, IWorkbenchPart part) {
		this.frontierEdge = frontierEdge;
		this.center = center;
		this.part = part;
	}

	/** Returns the selection the explored graph was drawn for. */
	public IAtlasSelectionEvent getCenter() {
		return center;
	}

	/** Returns the edge to explore. */
	public FrontierEdge getFrontierEdge() {
		return frontierEdge;
	}

	@Override
	public Q getSelection() {
		return center.getSelection();
	}

	@Override
	public boolean isEmpty() {
		return center.isEmpty();
	}

	@Override
	public IWorkbenchPart getContributingPart() {
		return part;
	}

	@Override
	public ISelection getWorkbenchSelection() {
		return center.getWorkbenchSelection();
	}
}
