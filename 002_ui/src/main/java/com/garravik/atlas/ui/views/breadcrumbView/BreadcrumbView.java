/*
 * Keeps a growing summary graph of the code the user selects, coloured by how recently and how
 * often each element was picked. Each selection event cools every stored heat value, boosts the
 * selected nodes and their declaring parents, and unions the nodes that are not deleted into the
 * query. Query changes go to a background update thread, which builds a fill-colour markup from
 * the heat values and redraws the summary view. A delete action removes selected nodes, with
 * everything they declare, or selected edges, and records them so later selections skip them.
 * heatMap and maxHeat are shared with the update thread and guarded by the heatMap lock.
 */
package com.garravik.atlas.ui.views.breadcrumbView;

import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.db.graph.NodeGraph;
import com.garravik.atlas.core.db.set.AtlasGraphElementHashSet;
import com.garravik.atlas.core.markup.Markup;
import com.garravik.atlas.core.markup.MarkupProperty;
import com.garravik.atlas.core.query.Attr;
import com.garravik.atlas.core.query.Q;
import com.garravik.atlas.core.script.Common;
import com.garravik.atlas.ui.indexing.UIIndexingUtil;
import com.garravik.atlas.ui.internal.l10n.Messages;
import com.garravik.atlas.ui.selection.IAtlasSelectionListener;
import com.garravik.atlas.ui.selection.SelectionUtil;
import com.garravik.atlas.ui.selection.event.IAtlasSelectionEvent;
import com.garravik.atlas.ui.util.UIUtil;
import com.garravik.atlas.ui.viewer.graph.AtlasAddressProvider;
import com.garravik.atlas.ui.viewer.graph.YEdSummaryView;
import com.garravik.atlas.ui.views.AtlasGraphView;
import com.garravik.atlas.ui.views.AtlasUI;
import com.garravik.atlas.ui.views.UpdateThread;
import com.yworks.eclipse.sample.EdgeProperty;
import com.yworks.eclipse.sample.GraphSelectionProvider;
import com.yworks.eclipse.sample.NodeProperty;
import com.yworks.eclipse.sample.SwingControlledAction;

import java.awt.Color;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;

import org.eclipse.albireo.core.ThreadingHandler;
import org.eclipse.albireo.core.annotations.AwtThread;
import org.eclipse.albireo.core.annotations.BackgroundThread;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

import y.j.mg;

/**
 * The BreadcrumbView is a summary view that automatically adds the current
 * context to an ever growing summary. Each time the user selects different
 * context in Atlas, the BreadcrumbView updates to record the new context.
 * 
 */
public class BreadcrumbView extends AtlasGraphView implements IAtlasSelectionListener {
	
	@Override
	public String getPluginName() {
		return "Atlas Breadcrumb View";
	}
	
	@Override
	public void refreshView() {}
	
	// decay factor applied to the existing heat on each new selection
	private static final double HEAT_DECAY = 0.90;
	
	// minimum highlight level, anything below this threshold is removed from the graph
	private static final double MIN_HEAT = 0.01;
	
	/**
	 * Shown in the status bar when no index is found at startup.
	 */
	private static final String startMessage = Messages.Create_or_load_code_map_to_begin_using_Breadcrumb;
	
	/**
	 * Set in createPartControlInBackground before the update thread starts, so doUpdate and the
	 * delete action find it non-null.
	 */
	private YEdSummaryView summaryView;
	private GraphUpdateThread updateThread = new GraphUpdateThread(this);
	/**
	 * removeFromQuery and addToQuery replace this under the view's monitor and pass the new value
	 * to the update thread.
	 */
	private Q query = Common.empty();
	
	/**
	 * Accumulated heat per element: a selection adds 1.0 to the node, 0.4 to its declaring parent
	 * and 0.16 to the grandparent, and every later selection multiplies it by HEAT_DECAY.
	 */
	private Map<GraphElement, Double> heatMap = new HashMap<GraphElement, Double>();
	/**
	 * Largest heat in heatMap, used to scale colours. While it is 0, every entry is drawn at full
	 * node colour.
	 */
	private double maxHeat = 0;
	
	/**
	 * Elements the user deleted. They get no heat, are not re-added by selections, and get no
	 * colour markup. Entries stay until removeDeleted is called.
	 */
	private Collection<GraphElement> deleted = new ArrayList<GraphElement>();
	
	
	public BreadcrumbView(){
		super();
		displayJobName = "Init Atlas Breadcrumb View";
	}
	
	@Override
	protected void createPartControlInBackground(final Composite c, IProgressMonitor monitor) throws Throwable {
		super.createPartControlInBackground(c, monitor);
		
		// Adds a separator and a menu item that opens the window for restoring deleted items.
		PopupMenu menu = getPopupMenu();
		menu.addSeparator();
		MenuItem manageDeleted = new MenuItem(Messages.Manage_deleted_items);
		manageDeleted.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				BreadcrumbManageDeleteWindow.open(BreadcrumbView.this);
			}
		});
		menu.add(manageDeleted);
		
		// Builds the SWT layout synchronously on the display thread. statusMessage must exist
		// before the job below can write to it.
		ThreadingHandler.getInstance().syncExec(PlatformUI.getWorkbench().getDisplay(), new Runnable() {
			@Override
			public void run() {
				c.setLayout(new GridLayout());
				swingControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				subBar = new AtlasUI.SubBarComposite(c, 2);
				statusMessage = new AtlasUI.StatusMessage(subBar);
				new AtlasUI.AtlasLogo(subBar);
			}
		});
		
		// Checks for an index in the background so view creation does not wait on it.
		Job job = new Job(Messages.bind(Messages.Initializing, getPluginName())) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				boolean indexFound = UIIndexingUtil.lookForIndex(false);
				if (!indexFound)
					statusMessage.setStatusMessage(startMessage);
				
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		
		// setup the delete nodes/edges action
		mg controller = new mg(this.g2dView);
		// Routes both the canvas key bindings and the workbench Edit/Delete command to
		// DeleteSelectionAction.
		deleteAction.setSwingAction(new DeleteSelectionAction());
        ActionMap actionMap = controller.cc();
        InputMap inputMap = controller.e(actionMap);
        this.g2dView.getCanvasComponent().setActionMap(actionMap);
        this.g2dView.getCanvasComponent().setInputMap(JComponent.WHEN_FOCUSED, inputMap);
        getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);
		
		setLinkWithEditor(true);
		
		// summaryView is created and waited for before the update thread starts and before
		// selection events are registered, so neither can run against a null view.
		ThreadingHandler.getInstance().invokeAndWait(() -> {
			summaryView = new YEdSummaryView(BreadcrumbView.this);
		});
		
		updateThread.start();
		SelectionUtil.addSelectionListener(this);
	}
	
	@Override
	public void dispose() {
		// Stops the update thread and selection events before the view's controls are disposed.
		updateThread.cancel();
		SelectionUtil.removeSelectionListener(this);
		super.dispose();
	}
	
	
	/**
	 * Returns the live collection, not a copy, so a caller that changes it changes which elements
	 * are skipped.
	 */
	public Collection<GraphElement> getDeleted() {
		return deleted;
	}
	
	
	/**
	 * Only lets the element be heated and added by future selections; it does not put it back into
	 * the query.
	 */
	public void removeDeleted(GraphElement deleted){
		this.deleted.remove(deleted);
	}
	
	
	public synchronized Q getQuery() {
		return query;
	}
	
	
	public synchronized void removeFromQuery(Q removeThis) {
		query = query.difference(removeThis);
		updateThread.requestUpdate(getQuery());
	}
	
	
	/**
	 * Example: selecting a method adds it, then its declaring class and package through reverse
	 * DECLARES, then induce adds any CALL, SUPERTYPE or CONTROL_FLOW edges between nodes already
	 * in the query.
	 */
	private synchronized void addToQuery(Q addThis) {
		query = query.union(addThis);
		query = Common.edges(Attr.Edge.DECLARES).reverse(query).union(query);
		query = query.induce(Common.edges(Attr.Edge.CALL, Attr.Edge.SUPERTYPE, Attr.Edge.CONTROL_FLOW));
		updateThread.requestUpdate(getQuery());
	}
	
	
	/**
	 * Removes the given elements from the query and, if requested, records
	 * their nodes as deleted.
	 * 
	 * @param removeThis the elements to remove from the query
	 * @param leaveEmpty whether the removed nodes are added to the deleted items
	 */
	private void deleteQuery(Q removeThis, boolean leaveEmpty) {
		// Only the nodes of removeThis are recorded as deleted; edges within it are removed from
		// the query but not recorded.
		removeFromQuery(removeThis);
		if (leaveEmpty) {
			for (GraphElement ge : removeThis.eval().nodes())
				deleted.add(ge);
		}
	}
	
	
	@Override
	public void selectionChanged(IAtlasSelectionEvent selection) {
		Q q = selection.getSelection();
		// Null or node-less selections return before cooling, so such events do not age the
		// existing heat.
		if(q == null) return;
		Iterator<? extends GraphElement> iterator = q.eval().nodes().iterator();
		if(!iterator.hasNext()) return;
		
		// cool down old items
		double max = 0;
		// A value of 1.0 becomes 0.9, 0.81 and so on. After 43 cooling steps it is about 0.0108
		// and kept; at 44 it is about 0.0097, below MIN_HEAT.
		synchronized (heatMap) {
			for (GraphElement ge : heatMap.keySet()) {
				double cooledHeat = HEAT_DECAY * heatMap.get(ge);
				if (cooledHeat > MIN_HEAT) {
					heatMap.put(ge, cooledHeat);
					if (cooledHeat > max)
						max = cooledHeat;
				} else {
					// The cooled-out element is dropped from the query but not recorded as
					// deleted, so a later selection can bring it back.
					deleteQuery(UIUtil.toQ(ge), false);
				}
			}
			// maxHeat now reflects only the cooled values; the boosts below can raise it again
			// through addHeat.
			maxHeat = max;
		}
		
		// add/boost current selection elements
		AtlasGraphElementHashSet graph = new AtlasGraphElementHashSet();
		while (iterator.hasNext()) {
			GraphElement element = iterator.next();
			if (element != null) {
				boostElement(element);
				// Deleted elements are still passed to boostElement, but addHeat ignores them, and
				// they are kept out of the graph here.
				if (!deleted.contains(element))
					graph.add(element);
			}
		}
		
		// Skips the query update when every selected node was null or deleted.
		if (!graph.isEmpty())
			addToQuery(Common.toQ(new NodeGraph(graph)));
	}

	
	private void boostElement(GraphElement ge) {
		propagateHeat(ge, 1.0d);
	}
	
	/**
	 * Adds heat to the element and passes a decayed share of it on to the
	 * declaring parents.
	 */
	private void propagateHeat(GraphElement ge, double weight) {
		addHeat(ge, weight);
		
		Q base = UIUtil.toQ(ge);
		// Parents are found one step back along DECLARES, excluding the element itself. The
		// recursion stops at a node with no declaring parent, with each level getting 0.4 of the
		// weight: 1.0, 0.4, 0.16, 0.064.
		Q parents = Common.edges(Attr.Edge.DECLARES).reverseStep(base).difference(base);
		for (GraphElement parent : parents.eval().nodes()) {
			propagateHeat(parent, weight * 0.4);
		}
	}
	
	
	/**
	 * Updates a node's highlight temperature by adding {@code heat} to its
	 * total. Nodes that have been removed get no heat.
	 * 
	 * @param gElem The guy to heat up
	 * @param heat The amount of heat
	 */
	private void addHeat(GraphElement gElem, double heat) {
		if (deleted.contains(gElem))
			return;
		synchronized (heatMap) {
			// A missing entry counts as 0, so a first boost of 1.0 stores 1.0. maxHeat only ever
			// rises in this method.
			Double h = heatMap.get(gElem);
			if (h == null)
				h = 0d;
			h += heat;
			heatMap.put(gElem, h);
			if (h > maxHeat)
				maxHeat = h;
		}
	}
	
	
	/**
	 * Throw away that working set, you've had it man.
	 */
	@AwtThread
	private void resetGraph() {
		synchronized (heatMap) {
			heatMap.clear();
			maxHeat = 0;
		}
		// A fresh summary view and an empty query discard all displayed state along with the heat.
		summaryView = new YEdSummaryView(BreadcrumbView.this);
		query = Common.empty();
		updateThread.requestUpdate(getQuery());
	}
	
	
	/**
	 * After deleting an element, have to recompute the largest heat.
	 */
	private void recomputeMaxHeat() {
		// Deleted elements keep their heatMap entries, so they must be skipped here or their heat
		// would still set the colour scale.
		synchronized (heatMap) {
			maxHeat = 0;
			for (GraphElement ge : heatMap.keySet()) {
				if (deleted.contains(ge))
					continue;
				Double heat = heatMap.get(ge);
				if (heat > maxHeat)
					maxHeat = heat;
			}
		}
	}
	
	
	/**
	 * Updates graph display
	 */
	private class GraphUpdateThread extends UpdateThread<Q> {
		public GraphUpdateThread(AtlasGraphView graphView) {
			super.setName(Messages.Breadcrumb_View_Update_Thread);
		}
		
		@Override
		@BackgroundThread
		public void doUpdate(Q toUpdate) {
			// Runs on the update thread. The markup is filled synchronously through
			// ThreadingHandler, holding the heatMap lock so heat and maxHeat are read together.
			Markup m = new Markup();
			
			// compute heat colormap
			ThreadingHandler.getInstance().invokeAndWait(() -> {
				synchronized (heatMap) {
					for (GraphElement ge : heatMap.keySet()) {
						if (deleted.contains(ge))
							continue;
						
						// blend with node's preferred color
						Color fillColor = summaryView.getFillColorForNode(ge);
						// Heat is scaled by maxHeat and then boosted with d + (1-d)d. For example,
						// 0.5 becomes 0.75, while 0 and 1 stay fixed, so faint nodes stay visible.
						double d = (maxHeat == 0) ? 1d : heatMap.get(ge) / maxHeat;
						d += (1-d)*d;
						
						// Blends from white toward the node's fill colour. With a red of 55 and d
						// = 0.75, r = 255 - (int)(0.75 * 200) = 105; at d = 1 the fill colour is
						// used unchanged.
						int r = 255 - (int) (d * (255-fillColor.getRed()));
						int g = 255 - (int) (d * (255-fillColor.getGreen()));
						int b = 255 - (int) (d * (255-fillColor.getBlue()));
						
						m.set(UIUtil.toQ(ge), MarkupProperty.NODE_BACKGROUND_COLOR, new Color(r, g, b));
					}
				}
			});
			
			// The graph is set with the heat markup first, and then layout and fit run on the
			// result.
			summaryView.setGraph(toUpdate.eval(), m, new NullProgressMonitor());
			summaryView.fitAndLayout(new NullProgressMonitor());
		}
		
		@Override
		public void indexModifyingOpStarted() {
			// Tells the user the summary is paused while the index changes; indexModifyingOpEnded
			// clears the message.
			statusMessage.setStatusMessage(Messages.Code_map_is_being_modified_Please_wait);
			super.indexModifyingOpStarted();
		};
		
		@Override
		public void indexModifyingOpEnded() {
			statusMessage.setStatusMessage("");
			super.indexModifyingOpEnded();
		};
	};
	
	
	/**
	 * Implementation of the DeleteSelectionAction, hooks in to Edit/Delete
	 */
	private class DeleteSelectionAction extends AbstractAction {
		private static final long serialVersionUID = -7863634886019187256L;
		
		@Override
		public void actionPerformed (ActionEvent e) {
			ISelectionProvider selProvider = getSite().getSelectionProvider();
			ISelection selection = selProvider.getSelection();
			// Only graph selections from the summary view are handled; any other selection type
			// does nothing.
			if (selection instanceof GraphSelectionProvider.StructuredGraphSelection) {
				Iterator<?> it = ((GraphSelectionProvider.StructuredGraphSelection) selection).toList().iterator();
				AtlasAddressProvider ap = summaryView.getAtlasAddressProvider();
				while (it.hasNext()) {
					Object o = it.next();
					if (o instanceof EdgeProperty) {
						EdgeProperty edgeProp = (EdgeProperty) o;
						// An edge is mapped back to its graph element through the summary view's
						// address provider, recorded as deleted, and removed from the query.
						GraphElement edge = ap.getGraphElement(edgeProp.getEdge());
						deleted.add(edge);
						removeFromQuery(UIUtil.toQ(edge));
					} else if (o instanceof NodeProperty) {
						NodeProperty nodeProp = (NodeProperty) o;
						GraphElement node = ap.getGraphElement(nodeProp.getNode());
						Q elem = UIUtil.toQ(node);
						// Deleting a node also removes everything it declares, following DECLARES
						// forward, and records all those nodes as deleted.
						Q toDelete = Common.edges(Attr.Edge.DECLARES).forward(elem).union(elem);
						deleteQuery(toDelete, true);
					}
				}
				// Deleted elements may have held the largest heat, so the scale is recomputed
				// before the final redraw request.
				recomputeMaxHeat();
				updateThread.requestUpdate(getQuery());
			}
		}
	}
	
	// Swing action for deleting selected elements.
	private final SwingControlledAction deleteAction = new SwingControlledAction();
	
}
