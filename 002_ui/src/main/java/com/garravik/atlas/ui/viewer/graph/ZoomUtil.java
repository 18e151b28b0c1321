package com.garravik.atlas.ui.viewer.graph;

import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.db.set.AtlasSet;
import com.garravik.atlas.core.xcsg.XCSG;
import com.garravik.atlas.ui.selection.SelectionUtil;
import com.garravik.atlas.ui.selection.event.IAtlasSelectionEvent;
import com.yworks.eclipse.sample.GraphEditorPlugin;
import com.yworks.eclipse.sample.LayoutUtil;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.albireo.core.ThreadingHandler;
import org.eclipse.albireo.core.annotations.AnyThread;
import org.eclipse.albireo.core.annotations.AwtThread;

import y.b.z;
import y.j.v;
import y.j.vc;

/**
 * Utilities for zooming and focusing on an Atlas addressable node or graph
 * element.
 */
public class ZoomUtil {

	/**
	 * Shared by all views: the selection-cycling state is static and kept for the view that
	 * zoomed last.
	 */
	private static int nextIndex = 0;
	private static AtlasSet<? extends GraphElement> lastSelection = null;
	private static YEdSummaryView lastView = null;
	private static final ArrayList<z> selectedNodes = new ArrayList<>();

	/**
	 * Gets the bounding box of all nodes of a set.
	 *
	 * @param set
	 * @return the bounding rectangle of all nodes in the set.
	 */
	@AwtThread
	public static Rectangle2D getBoundingBox(AtlasSet<? extends GraphElement> set, YEdSummaryView view) {
		// If the set holds no nodes the extremes stay untouched, so the result has x =
		// Double.MAX_VALUE and a width of negative infinity.
		double x = Double.MAX_VALUE, x2 = -Double.MAX_VALUE, y = Double.MAX_VALUE, y2 = -Double.MAX_VALUE;
		vc graph2D = view.getGraph2DView().getGraph2D();
		for (GraphElement elem : set) {
			if (elem.taggedWith(XCSG.Node)) {
				z node = view.getAtlasAddressProvider().getNode(elem);
				x = Math.min(x, graph2D.rk(node));
				x2 = Math.max(x2, graph2D.rk(node) + graph2D.gk(node));
				y = Math.min(y, graph2D.ck(node));
				y2 = Math.max(y2, graph2D.ck(node) + graph2D.wk(node));
			}
		}
		return new Rectangle2D.Double(x, y, x2 - x, y2 - y);
	}

	/**
	 * Gets a node's location
	 *
	 * @param n
	 *            The node
	 * @param graph
	 *            Graph that node resides in
	 * @return the node's location
	 */
	public static Point2D getNodeLocation(z n, vc graph) {
		double x = graph.pk(n);
		double y = graph.dk(n);
		return new Point2D.Double(x, y);
	}

	/**
	 * Calls zoomToNode using preference-storage to determine if the zooming travel
	 * should be animated.
	 *
	 * @param assocNode
	 *            any Atlas addressable object (Node or Edge)
	 * @param doc
	 */
	@AnyThread
	public static void zoomToGraphElement(GraphElement assocNode, YEdSummaryView doc) {
		zoomToGraphElement(assocNode, doc,
				GraphEditorPlugin.getDefault().getPreferenceStore().getBoolean("GENERAL_ANIMATE_ZOOMING"));
	}

	/**
	 * Zooms the given document to a node. This method
	 * shares the same parameters and usage as ZoomUtil.zoomToNode(.., ..).
	 *
	 * @param assocNode
	 *            An Atlas-addressable graph object that belongs to a node in doc's
	 *            view.
	 * @param doc
	 *            the document to zoom
	 * @see ZoomUtil#zoomToNode(z, v)
	 * @see ZoomUtil#zoomToLocation(Point2D, v)
	 */
	@AnyThread
	public static void zoomToGraphElement(GraphElement assocNode, YEdSummaryView doc, boolean animated) {
		z viewNode = doc.getAtlasAddressProvider().getNode(assocNode);
		// an element without a node in this view is not zoomed to
		if (viewNode != null)
			zoomToNode(viewNode, doc.getGraph2DView(), animated);
	}

	/**
	 * Zooms to a location on the view.
	 *
	 * @param loc
	 *            A location
	 * @param view
	 * @see ZoomUtil#zoomToLocation(Point2D, v, boolean)
	 * @see ZoomUtil#zoomToGraphElement(GraphElement, YEdSummaryView)
	 * @see ZoomUtil#zoomToNode(z, v)
	 */
	public static void zoomToLocation(final Point2D loc, final v view) {
		zoomToLocation(loc, view,
				GraphEditorPlugin.getDefault().getPreferenceStore().getBoolean("GENERAL_ANIMATE_ZOOMING"));
	}

	/**
	 * Zooms to a location on the view.
	 *
	 * @param loc
	 *            A location
	 * @param view
	 * @see ZoomUtil#zoomToGraphElement(GraphElement, YEdSummaryView)
	 * @see ZoomUtil#zoomToNode(z, v)
	 */
	public static void zoomToLocation(final Point2D loc, final v view, final boolean animate) {
		zoomToLocation(loc, view, animate, 1.0);
	}

	/**
	 * Zooms to a location on the view.
	 *
	 * @param loc
	 *            A location
	 * @param view
	 * @see ZoomUtil#zoomToGraphElement(GraphElement, YEdSummaryView)
	 * @see ZoomUtil#zoomToNode(z, v)
	 */
	@AnyThread
	public static void zoomToLocation(final Point2D loc, final v view, final boolean animate,
			final double scaleFactor) {
		// The view is changed only inside the deferred task, so a call returns before the zoom
		// happens. Updating the view comes last, after both the focus and the world rectangle are
		// set.
		ThreadingHandler.getInstance().invokeLater(() -> {
			view.focusView(scaleFactor, loc, animate);
			LayoutUtil.adjustWorldRectangle(view);
			view.updateView();
		});
	}

	/**
	 * Zoom to wherever the mouse cursor currently hovers, centered at this
	 * coordinate
	 *
	 * @param view
	 * @param scaleFactor
	 * @param offsetX
	 * @param offsetY
	 * @param oldViewBox
	 * @param adjust
	 */
	public static void zoomToMousePosition(final v view, double scaleFactor, double offsetX, double offsetY,
			final Rectangle2D oldViewBox, double adjust) {
		// The cursor position is read on the calling thread before deferring; without one no zoom
		// happens.
		final Point p = view.getMousePosition();
		if (p == null)
			return;
		ThreadingHandler.getInstance().invokeLater(() -> {
			// Example: adjust 2, cursor x 100, old box width 400 and view width 800 give (1 * 100
			// * 400) / 2 / 800 = 25. With box x 0 and offsetX 0 the new center x is 0 + 25 + 200 /
			// 2 = 125. With adjust 1 the offset is 0.
			double calibratedXOffset = (adjust - 1) * (p.getX() * oldViewBox.getWidth()) / adjust
					/ view.getBounds().getWidth();
			double calibratedYOffset = (adjust - 1) * (p.getY() * oldViewBox.getHeight()) / adjust
					/ view.getBounds().getHeight();
			double newCenterX = oldViewBox.getX() + calibratedXOffset + (oldViewBox.getWidth() / 2 - offsetX) / adjust;
			double newCenterY = oldViewBox.getY() + calibratedYOffset + (oldViewBox.getHeight() / 2 - offsetY) / adjust;

			// The resulting scale is scaleFactor multiplied by adjust.
			view.focusView(scaleFactor * adjust, new Point2D.Double(newCenterX, newCenterY), false);
			view.updateView();
		});
	}

	/**
	 * Zoom to current mouse position that was centered at specified centerOfView.
	 *
	 * @param view
	 * @param scaleFactor
	 * @param centerOfView
	 * @param oldViewBox
	 * @param adjust
	 */
	public static void zoomToMousePosition(final v view, double scaleFactor, final Point2D centerOfView,
			final Rectangle2D oldViewBox, double adjust) {
		// Offsets are the old box center minus centerOfView, so passing the old box center gives
		// zero offsets.
		zoomToMousePosition(view, scaleFactor, oldViewBox.getX() + oldViewBox.getWidth() / 2 - centerOfView.getX(),
				oldViewBox.getY() + oldViewBox.getHeight() / 2 - centerOfView.getY(), oldViewBox, adjust);
	}

	/**
	 * Transforms the document so that the given node is completely visible.
	 *
	 * @param n
	 *            A node
	 * @param view
	 * @see ZoomUtil#zoomToGraphElement(GraphElement, YEdSummaryView)
	 * @see ZoomUtil#zoomToLocation(Point2D, v)
	 */
	@AnyThread
	public static void zoomToNode(z n, v view) {
		zoomToNode(n, view,
				GraphEditorPlugin.getDefault().getPreferenceStore().getBoolean("GENERAL_ANIMATE_ZOOMING"));
	}

	/**
	 * Transforms the document so that the given node is completely visible with an
	 * optional animation.
	 *
	 * @param n
	 *            A node
	 * @param view
	 * @param animate
	 * @see ZoomUtil#zoomToGraphElement(GraphElement, YEdSummaryView)
	 * @see ZoomUtil#zoomToLocation(Point2D, v)
	 */
	@AnyThread
	public static void zoomToNode(z n, v view, final boolean animate) {
		ThreadingHandler.getInstance().invokeLater(() -> {
			double width = view.getBounds().getWidth();
			double height = view.getBounds().getHeight();
			// Takes the smaller of the two ratios, capped at 1.0. Ratios of 0.8 and 3.0 give 0.8,
			// and a small target gives 1.0, so this never zooms in past 1.0.
			double zoomFactor = Math.min(1.0, Math.min(height / view.getGraph2D().oj(n).ef(),
					width / view.getGraph2D().oj(n).df()));

			Point2D nodeLocation = getNodeLocation(n, view.getGraph2D());
			view.focusView(zoomFactor, nodeLocation, animate);

			LayoutUtil.adjustWorldRectangle(view);
			view.updateView();
		});
	}

	/**
	 * Zooms to the last selection; repeated calls with the same selection cycle
	 * through its nodes.
	 */
	public static void zoomToSelection(YEdSummaryView view) {
		IAtlasSelectionEvent selectionEvent = SelectionUtil.getLastSelectionEvent();
		zoomToSelection(view, selectionEvent);
	}

	@AwtThread
	public static void zoomToSelection(YEdSummaryView view, IAtlasSelectionEvent selectionEvent) {
		boolean animate = GraphEditorPlugin.getDefault().getPreferenceStore()
				.getBoolean("GENERAL_ANIMATE_ZOOMING");
		// Only nodes of the selection are used; edges are dropped.
		AtlasSet<? extends GraphElement> selection = selectionEvent.getSelection().eval().nodes();
		if (selection.size() == 0) {
			return;
		} else if (selection.size() == 1) {
			// A single node does not touch the cycling state.
			ZoomUtil.zoomToGraphElement(selection.getFirst(), view, animate);
		} else {
			// The list is rebuilt only for a new selection or view; repeating the same selection in
			// the same view advances to the next node instead.
			if (!selection.equals(lastSelection) || view != lastView) {
				vc graph2D = view.getGraph2DView().getGraph2D();
				selectedNodes.clear();
				nextIndex = 0;
				for (GraphElement e : selection) {
					z n = view.getAtlasAddressProvider().getNode(e);
					// Elements without a node in this view are skipped. If none map, the method
					// returns before lastSelection is recorded, so the next call rebuilds again.
					if (n != null)
						selectedNodes.add(n);
				}
				Collections.sort(selectedNodes, new Comparator<z>() {
					@Override
					public int compare(final z first, final z second) {
						double y0 = graph2D.dk(first);
						double y1 = graph2D.dk(second);
						// order by vertical level (bands 100 high) first, then horizontally
						if (Math.floor(y0 / 100) != Math.floor(y1 / 100)) {
							return Double.compare(y0, y1);
						}
						return Double.compare(graph2D.pk(first), graph2D.pk(second));
					}
				});
			}
			if (selectedNodes.isEmpty()) {
				return;
			}
			zoomToNode(selectedNodes.get(nextIndex), view.getGraph2DView(), animate);
			// The index wraps around: with three nodes it goes 0, 1, 2, 0.
			nextIndex = (nextIndex + 1) % selectedNodes.size();
			lastSelection = selection;
			lastView = view;
		}
	}
}
