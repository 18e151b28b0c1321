package com.garravik.atlas.ui.selection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import com.garravik.atlas.core.db.graph.Edge;
import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.db.graph.GraphElement.NodeDirection;
import com.garravik.atlas.core.db.graph.Node;
import com.garravik.atlas.core.db.set.AtlasHashSet;
import com.garravik.atlas.core.db.set.AtlasSet;
import com.garravik.atlas.core.index.common.SourceCorrespondence;
import com.garravik.atlas.core.log.Log;
import com.garravik.atlas.core.query.Q;
import com.garravik.atlas.core.script.Common;
import com.garravik.atlas.core.xcsg.XCSG;
import com.garravik.atlas.ui.selection.event.AtlasSelectionEvent;
import com.garravik.atlas.ui.selection.event.IAtlasSelectionEvent;
import com.garravik.atlas.ui.views.AtlasGraphView;

/**
 * The Atlas selection: follows the workbench selection (nodes and edges selected in Atlas graph
 * views, indexed files selected in the workbench, the element at the caret of an editor), keeps
 * the last event and tells the listeners.
 */
public class SelectionUtil {
	private static final List<IAtlasSelectionListener> listeners = new CopyOnWriteArrayList<>();
	private static volatile IAtlasSelectionEvent last;
	private static boolean hooked;

	private static final ISelectionListener workbenchListener = (part, selection) -> {
		IAtlasSelectionEvent event = convert(part, selection);
		if (event != null)
			fire(event);
	};

	/** Adds a listener told about each new Atlas selection. */
	public static void addSelectionListener(IAtlasSelectionListener listener) {
		hook();
		listeners.add(listener);
	}

	/** Removes a listener. */
	public static void removeSelectionListener(IAtlasSelectionListener listener) {
		listeners.remove(listener);
	}

	/** Returns the last Atlas selection (an empty one before any). */
	public static IAtlasSelectionEvent getLastSelectionEvent() {
		hook();
		IAtlasSelectionEvent e = last;
		return e != null ? e : new AtlasSelectionEvent(null, null, Common.empty());
	}

	/** Returns the elements of the last Atlas selection. */
	public static Q getSelectedQ() {
		return getLastSelectionEvent().getSelection();
	}

	/** Converts a workbench selection into an Atlas selection (empty when it holds no indexed element). */
	public static IAtlasSelectionEvent convertSelection(SelectionContext context) {
		IAtlasSelectionEvent e = convert(context.getPart(), context.getSelection());
		return e != null ? e : new AtlasSelectionEvent(context.getPart(), context.getSelection(), Common.empty());
	}

	/** Makes the event the Atlas selection and tells the listeners (on the calling thread). */
	public static void fire(IAtlasSelectionEvent event) {
		last = event;
		for (IAtlasSelectionListener l : listeners) {
			try {
				l.selectionChanged(event);
			} catch (RuntimeException ex) {
				Log.error("Error in Atlas selection listener " + l, ex); //$NON-NLS-1$
			}
		}
	}

	/** Starts following the selection of every workbench window (once; any thread). */
	public static synchronized void hook() {
		if (hooked || !PlatformUI.isWorkbenchRunning())
			return;
		hooked = true;
		IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().asyncExec(() -> {
			for (IWorkbenchWindow w : workbench.getWorkbenchWindows())
				w.getSelectionService().addPostSelectionListener(workbenchListener);
			workbench.addWindowListener(new IWindowListener() {
				@Override
				public void windowOpened(IWorkbenchWindow w) {
					w.getSelectionService().addPostSelectionListener(workbenchListener);
				}

				@Override
				public void windowClosed(IWorkbenchWindow w) {
					w.getSelectionService().removePostSelectionListener(workbenchListener);
				}

				@Override
				public void windowActivated(IWorkbenchWindow w) {
				}

				@Override
				public void windowDeactivated(IWorkbenchWindow w) {
				}
			});
		});
	}

	/** Returns the Atlas selection for a workbench selection, or null if it is not one. */
	private static IAtlasSelectionEvent convert(IWorkbenchPart part, ISelection selection) {
		AtlasHashSet<GraphElement> elements = new AtlasHashSet<>();
		if (part instanceof AtlasGraphView) {
			((AtlasGraphView) part).getSelectedElements(selection, elements);
		} else if (selection instanceof IStructuredSelection) {
			for (Object o : ((IStructuredSelection) selection).toList()) {
				if (o instanceof GraphElement) {
					elements.add((GraphElement) o);
				} else {
					IFile file = Adapters.adapt(o, IFile.class);
					if (file != null)
						addElementsOfFile(file, -1, elements);
				}
			}
			if (elements.isEmpty())
				return null;
		} else if (selection instanceof ITextSelection && part instanceof IEditorPart) {
			IResource r = Adapters.adapt(((IEditorPart) part).getEditorInput(), IResource.class);
			if (!(r instanceof IFile))
				return null;
			addElementsOfFile((IFile) r, ((ITextSelection) selection).getOffset(), elements);
			if (elements.isEmpty())
				return null;
		} else {
			return null;
		}
		return new AtlasSelectionEvent(part, selection, Common.toQ(Common.toGraph(elements)));
	}

	/**
	 * Adds the indexed nodes of the file: with offset -1 the outermost ones, otherwise the
	 * smallest one enclosing the offset.
	 */
	private static void addElementsOfFile(IFile file, int offset, AtlasSet<GraphElement> into) {
		Node best = null;
		int bestLength = Integer.MAX_VALUE;
		for (Node n : Graph.U.nodes()) {
			SourceCorrespondence sc = sourceOf(n);
			if (sc == null || !file.equals(sc.getSourceFile()))
				continue;
			if (offset < 0) {
				boolean outermost = true;
				for (Edge e : Graph.U.edges(n, NodeDirection.IN).tagged(XCSG.Contains)) {
					SourceCorrespondence p = sourceOf(e.getNode(GraphElement.EdgeDirection.FROM));
					outermost &= p == null || !file.equals(p.getSourceFile());
				}
				if (outermost)
					into.add(n);
			} else if (sc.getOffset() <= offset && offset <= sc.getOffset() + sc.getLength() && sc.getLength() < bestLength) {
				best = n;
				bestLength = sc.getLength();
			}
		}
		if (best != null)
			into.add(best);
	}

	private static SourceCorrespondence sourceOf(GraphElement ge) {
		Object sc = ge.getAttr(XCSG.sourceCorrespondence);
		return sc instanceof SourceCorrespondence ? (SourceCorrespondence) sc : null;
	}
}
