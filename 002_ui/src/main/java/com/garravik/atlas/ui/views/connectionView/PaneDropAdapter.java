package com.garravik.atlas.ui.views.connectionView;

import java.util.Arrays;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.part.ResourceTransfer;

/**
 * Adds workspace resources dropped on a pane to the pane's model. Only a drag from another pane may move
 * entries; a drag from elsewhere always copies, so workspace resources themselves are never moved.
 */
public class PaneDropAdapter extends ViewerDropAdapter {

	/** Creates the adapter for the pane's tree, whose input is the pane's {@link TreeModel}. */
	public PaneDropAdapter(TreeViewer viewer) {
		super(viewer);
		setFeedbackEnabled(false);
	}

	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		if (!ResourceTransfer.getInstance().isSupportedType(transferType) || PaneDragListener.source == getViewer())
			return false;
		if (PaneDragListener.source == null && operation == DND.DROP_MOVE)
			overrideOperation(DND.DROP_COPY);
		return true;
	}

	@Override
	public boolean performDrop(Object data) {
		if (!(data instanceof IResource[]))
			return false;
		((TreeModel) getViewer().getInput()).add(Arrays.asList((IResource[]) data));
		return true;
	}
}
