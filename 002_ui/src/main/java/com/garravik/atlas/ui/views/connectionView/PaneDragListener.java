package com.garravik.atlas.ui.views.connectionView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

/**
 * Drags the selected entries of a pane out as workspace resources; a phantom entry gives the resources below
 * it. After a move the entries leave the pane.
 */
public class PaneDragListener implements DragSourceListener {

	/** The pane tree a drag is running from, or null. Drags happen on the UI thread only. */
	static TreeViewer source;

	private final TreeViewer viewer;

	/** Creates the listener for the pane's tree, whose input is the pane's {@link TreeModel}. */
	public PaneDragListener(TreeViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		event.doit = !viewer.getSelection().isEmpty();
		if (event.doit)
			source = viewer;
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		List<IResource> resources = new ArrayList<IResource>();
		for (Object o : ((ITreeSelection) viewer.getSelection()).toList()) {
			TreeModel.Entry entry = (TreeModel.Entry) o;
			if (entry.phantom)
				entry.children.forEach(child -> resources.add(child.resource));
			else
				resources.add(entry.resource);
		}
		event.data = resources.toArray(new IResource[resources.size()]);
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
		source = null;
		if (event.doit && event.detail == DND.DROP_MOVE)
			((TreeModel) viewer.getInput()).remove(Arrays.asList(((ITreeSelection) viewer.getSelection()).getPaths()), true);
	}
}
