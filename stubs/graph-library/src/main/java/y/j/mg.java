// Stand-in for the graph drawing library (y.*): the actions of a view.
package y.j;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

import y.b.i;
import y.b.z;

/**
 * The actions of a view: deleting the selection (Delete, Backspace), and folding or unfolding the
 * selected groups.
 */
public class mg {
	/** The key of the delete action in the action map. */
	public static final String DELETE_SELECTION = "DELETE_SELECTION";

	private final v view;

	/** Creates the actions of the view. */
	public mg(v view) {
		this.view = view;
	}

	/** Returns the action map holding {@link #DELETE_SELECTION}. */
	public ActionMap cc() {
		ActionMap map = new ActionMap();
		map.put(DELETE_SELECTION, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				vc graph = view.getGraph2D();
				for (i ed : graph.edges().toArray(new i[0]))
					if (ed.selected)
						graph.hi(ed);
				for (z n : graph.nodes().toArray(new z[0]))
					if (n.selected)
						graph.ig(n);
				view.fireSelectionChanged();
				view.repaint();
			}
		});
		return map;
	}

	/** Returns the keys of the actions in the map. */
	public InputMap e(ActionMap map) {
		InputMap keys = new InputMap();
		if (map.get(DELETE_SELECTION) != null) {
			keys.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), DELETE_SELECTION);
			keys.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), DELETE_SELECTION);
		}
		return keys;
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
