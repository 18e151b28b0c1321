// Stand-in for the graph drawing library (y.*): the actions of a view.
package y.j;

import javax.swing.ActionMap;
import javax.swing.InputMap;

import y.b.z;

/**
 * The actions of a view: the (here empty) action map and key bindings of its canvas, and folding or unfolding
 * the selected groups.
 */
public class mg {
	/** Creates the actions of the view. */
	public mg(v view) {
	}

	/** Returns the action map of the view's canvas (no actions of its own). */
	public ActionMap cc() {
		return new ActionMap();
	}

	/** Returns the keys of the actions in the map (no key bindings of its own). */
	public InputMap e(ActionMap map) {
		return new InputMap();
	}

	/** Folds the selected open groups of a view. */
	public static class _o {
		/** Folds the selected open groups of the view. */
		public void cb(v view) {
			for (z n : view.getGraph2D().nodes())
				if (n.selected && n.kind == z.GROUP)
					view.getGraph2D().fold(n);
			view.repaint();
		}
	}

	/** Unfolds the selected folders of a view. */
	public static class _e {
		/** Unfolds the selected folders of the view. */
		public void cc(v view) {
			for (z n : view.getGraph2D().nodes())
				if (n.selected && n.kind == z.FOLDER)
					view.getGraph2D().unfold(n);
			view.repaint();
		}
	}
}
