// Stand-in for the graph drawing library (y.*): the view mode that handles clicks.
package y.j;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import y.b.i;
import y.b.z;

/**
 * Handles clicks on a view: a left click selects the node or edge under the mouse (with Ctrl or
 * Shift it toggles it and keeps the rest), a click on nothing clears the selection. This mode
 * never creates nodes or edges.
 */
public class zd {
	/** The click being handled, set before {@link #mouseClicked(double, double)}. */
	protected MouseEvent lastClickEvent;
	/** The view this mode is installed on. */
	protected v view;

	/** Sets whether clicks create nodes; this mode creates none. */
	public void allowNodeCreation(boolean allow) {
	}

	/** Sets whether drags create edges; this mode creates none. */
	public void allowEdgeCreation(boolean allow) {
	}

	/** Returns the settings of mouse input. */
	public InputMode getMouseInputMode() {
		return new InputMode();
	}

	/** Handles a click at the world point: updates the selection. */
	public void mouseClicked(double x, double y) {
		MouseEvent e = lastClickEvent;
		if (e != null && !SwingUtilities.isLeftMouseButton(e))
			return;
		boolean toggle = e != null && (e.isControlDown() || e.isShiftDown() || e.isMetaDown());
		sg hit = view.hit(x, y);
		vc graph = view.getGraph2D();
		if (!toggle) {
			for (z n : graph.nodes())
				n.selected = false;
			for (i ed : graph.edges())
				ed.selected = false;
		}
		if (hit.nb() != null)
			hit.nb().selected = !toggle || !hit.nb().selected;
		else if (hit.lb() != null)
			hit.lb().selected = !toggle || !hit.lb().selected;
		view.fireSelectionChanged();
		view.repaint();
	}

	/** Returns what lies under the mouse event. */
	public sg getHitInfo(MouseEvent e) {
		return view.hit(view.worldX(e.getX()), view.worldY(e.getY()));
	}

	/** Settings of mouse input. */
	public static class InputMode {
		/** Sets an input option; the stand-in has no options. */
		public void un(boolean b) {
		}
	}
}
