// Stand-in for the graph drawing library's Eclipse integration (com.yworks.eclipse.sample): the selection of a graph view.
package com.yworks.eclipse.sample;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;

import y.b.i;
import y.b.z;
import y.j.v;
import y.j.vc;

/**
 * The selected nodes ({@link NodeProperty}) and edges ({@link EdgeProperty}) of a graph view as an
 * Eclipse selection; listeners are told on the SWT UI thread.
 */
public class GraphSelectionProvider implements ISelectionProvider {
	private final v view;
	private final ListenerList<ISelectionChangedListener> listeners = new ListenerList<>();
	private volatile StructuredGraphSelection selection = new StructuredGraphSelection(new ArrayList<>());

	/** Follows the selection of the view. */
	public GraphSelectionProvider(v view) {
		this.view = view;
		view.addPropertyChangeListener("selection", e -> { //$NON-NLS-1$
			List<Object> items = new ArrayList<>();
			vc graph = view.getGraph2D();
			for (z n : graph.nodes())
				if (n.selected)
					items.add(new NodeProperty(n));
			for (i ed : graph.edges())
				if (ed.selected)
					items.add(new EdgeProperty(ed));
			StructuredGraphSelection s = new StructuredGraphSelection(items);
			selection = s;
			Display.getDefault().asyncExec(() -> {
				for (ISelectionChangedListener l : listeners)
					l.selectionChanged(new SelectionChangedEvent(this, s));
			});
		});
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	@Override
	public ISelection getSelection() {
		return selection;
	}

	/** Selects the nodes and edges of the given NodeProperty and EdgeProperty items in the view. */
	@Override
	public void setSelection(ISelection s) {
		List<?> items = s instanceof IStructuredSelection ? ((IStructuredSelection) s).toList() : new ArrayList<>();
		EventQueue.invokeLater(() -> {
			vc graph = view.getGraph2D();
			for (z n : graph.nodes())
				n.selected = false;
			for (i ed : graph.edges())
				ed.selected = false;
			for (Object o : items) {
				if (o instanceof NodeProperty)
					((NodeProperty) o).getNode().selected = true;
				else if (o instanceof EdgeProperty)
					((EdgeProperty) o).getEdge().selected = true;
			}
			view.fireSelectionChanged();
			view.repaint();
		});
	}

	/** A selection of NodeProperty and EdgeProperty items. */
	public static class StructuredGraphSelection extends StructuredSelection {
		/** Holds the items. */
		public StructuredGraphSelection(List<?> items) {
			super(items);
		}
	}
}
