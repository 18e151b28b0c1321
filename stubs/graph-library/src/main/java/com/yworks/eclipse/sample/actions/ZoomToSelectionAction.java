// Stand-in for the graph drawing library's Eclipse integration (com.yworks.eclipse.sample): the zoom-to-selection action.
package com.yworks.eclipse.sample.actions;

import java.awt.geom.Rectangle2D;

import org.eclipse.albireo.core.ThreadingHandler;

import com.yworks.eclipse.sample.GraphEditorPlugin;

import y.b.z;
import y.j.v;
import y.j.vc;

/**
 * Zooms a view to its selected nodes.
 */
public class ZoomToSelectionAction {
	/** Told when the zoom-to-selection button is pressed. */
	public interface ZoomButtonListener {
		/** The button was pressed. */
		void buttonClicked();
	}

	/** Zooms the view (from any thread) to its selected nodes, or to the whole graph if none is. */
	public static void zoomToYWorksSelection(v view) {
		boolean animate = GraphEditorPlugin.getDefault().getPreferenceStore().getBoolean("GENERAL_ANIMATE_ZOOMING"); //$NON-NLS-1$
		ThreadingHandler.getInstance().invokeLater(() -> {
			vc graph = view.getGraph2D();
			Rectangle2D box = null;
			for (z n : graph.nodes())
				if (n.selected && graph.shown(n) == n)
					box = box == null ? graph.oj(n) : box.createUnion(graph.oj(n));
			if (box == null)
				view.fitContent(animate);
			else
				view.zoomTo(box, animate);
			view.updateView();
		});
	}
}
