/*
 * Drives the Breadcrumb View through ordered tests on a small index: package p contains class A, A
 * declares methods foo and bar, and foo calls bar. The tests share static state. setUp loads the
 * index, keeps foo, bar and the call edge, and opens the view. Each later test relies on the
 * deletions and drawing the earlier ones left, so the name-ascending method order matters.
 * Selections go either straight to selectionChanged or through the view's selection provider.
 * Results are checked both in the view's evaluated query and in the address provider of its drawn
 * summary graph.
 */
package com.garravik.atlas.tests.views;

import static com.garravik.atlas.tests.views.ElementDetailTest.field;
import static com.garravik.atlas.tests.views.ElementDetailTest.item;
import static com.garravik.atlas.tests.views.ElementDetailTest.load;
import static com.garravik.atlas.tests.views.ElementDetailTest.named;
import static com.garravik.atlas.tests.views.ElementDetailTest.show;
import static com.garravik.atlas.tests.views.ElementDetailTest.ui;
import static com.garravik.atlas.tests.views.ElementDetailTest.waitFor;
import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.util.Arrays;
import java.util.List;


import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.garravik.atlas.core.db.graph.Edge;
import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.query.Attr;
import com.garravik.atlas.ui.internal.l10n.Messages;
import com.garravik.atlas.ui.selection.SelectionUtil;
import com.garravik.atlas.ui.selection.event.AtlasSelectionEvent;
import com.garravik.atlas.ui.util.UIUtil;
import com.garravik.atlas.ui.viewer.graph.AtlasAddressProvider;
import com.garravik.atlas.ui.viewer.graph.YEdSummaryView;
import com.garravik.atlas.ui.views.breadcrumbView.BreadcrumbManageDeleteWindow;
import com.garravik.atlas.ui.views.breadcrumbView.BreadcrumbView;
import com.yworks.eclipse.sample.EdgeProperty;
import com.yworks.eclipse.sample.NodeProperty;

/**
 * Breadcrumb View: selections add elements, containers and calls; Edit > Delete removes an edge
 * alone and keeps a deleted node out of later selections until Manage Deleted Items re-enables it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BreadcrumbTest {
	/**
	 * Set once in setUp and shared across the ordered tests, along with the view's deleted set and
	 * drawing.
	 */
	static BreadcrumbView view;
	static GraphElement foo, bar;
	static Edge call;

	@BeforeClass
	public static void setUp() throws Exception {
		// Each line is a record for the index loader: node id, tags and attributes, or edge id,
		// source, target and tags.
		load("node p Package name=p", "node A Type,Class name=A", "node foo Method name=foo",
				"node bar Method name=bar", "edge c1 p A Contains,Declares", "edge c2 A foo Contains,Declares",
				"edge c3 A bar Contains,Declares", "edge k foo bar Call");
		foo = named("foo");
		bar = named("bar");
		// The call edge is looked up among the universe's edges because named searches only nodes.
		call = Graph.U.edges().tagged(Attr.Edge.CALL).getFirst();
		view = (BreadcrumbView) show(BreadcrumbView.class);
		// Polls for up to about 20 seconds until the view's background update thread is running,
		// before any selection is sent.
		waitFor(() -> ((Thread) field(view, "updateThread")).isAlive());
	}

	/**
	 * getNode or getEdge on this provider returns null for an element the summary graph does not
	 * currently draw.
	 */
	static AtlasAddressProvider drawn() {
		return ((YEdSummaryView) field(view, "summaryView")).getAtlasAddressProvider();
	}

	/**
	 * Evaluates the current query afresh and checks both node and edge sets, since an edge such as
	 * the call is never among the nodes.
	 */
	static boolean inQuery(GraphElement ge) {
		Graph g = view.getQuery().eval();
		return g.nodes().contains(ge) || g.edges().contains(ge);
	}

	/**
	 * Calls the view's listener directly with an Atlas selection that has no part or workbench
	 * selection.
	 */
	static void select(GraphElement ge) {
		view.selectionChanged(new AtlasSelectionEvent(null, null, UIUtil.toQ(ge)));
	}

	/**
	 * Sets the selection on the UI thread, then runs an empty task on the AWT queue so anything
	 * already queued there has run first.
	 */
	static void selectInGraph(Object property) throws Exception {
		ui(() -> view.getSite().getSelectionProvider().setSelection(new StructuredSelection(property)));
		EventQueue.invokeAndWait(() -> {});
	}

	@Test
	public void a_selectionsAddElementsContainersAndCalls() throws Exception {
		select(foo);
		// Selecting foo alone must also bring in its containers: p is drawn and A is in the query,
		// while the unselected bar stays out.
		waitFor(() -> drawn().getNode(foo) != null && drawn().getNode(named("p")) != null);
		assertTrue(inQuery(named("A")));
		assertFalse(inQuery(bar));
		select(bar);
		waitFor(() -> drawn().getEdge(call) != null);
		assertTrue(inQuery(bar));
	}

	/**
	 * Activates the view first so the workbench Delete command is handled by this view; a failure
	 * inside the UI runnable becomes an assertion error.
	 */
	static void editDelete() throws Exception {
		ui(() -> {
			view.getSite().getPage().activate(view);
			try {
				view.getSite().getService(IHandlerService.class).executeCommand(IWorkbenchCommandConstants.EDIT_DELETE, null);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		EventQueue.invokeAndWait(() -> {});
	}

	@Test
	public void b_editDeleteRemovesAnEdgeAndKeepsItsEnds() throws Exception {
		// Relies on test a having drawn the call edge, which is wrapped here as the edge property
		// the graph viewer selects.
		selectInGraph(new EdgeProperty(drawn().getEdge(call)));
		editDelete();
		assertTrue(view.getDeleted().contains(call));
		assertFalse(inQuery(call));
		assertTrue(inQuery(foo) && inQuery(bar));
	}

	@Test
	public void c_editDeleteKeepsANodeOut() throws Exception {
		selectInGraph(new NodeProperty(drawn().getNode(foo)));
		editDelete();
		assertTrue(view.getDeleted().contains(foo));
		assertFalse(inQuery(foo));
		// A fresh selection of the deleted node must not restore it to the query; the drawing may
		// lag, hence the wait for foo to vanish.
		select(foo);
		assertFalse("a new selection does not add a deleted node", inQuery(foo));
		waitFor(() -> drawn().getNode(foo) == null);
	}

	@Test
	public void d_manageWindowListsAndReenables() throws Exception {
		// a second open before the window is built fails nowhere
		ui(() -> {
			BreadcrumbManageDeleteWindow.open(view);
			BreadcrumbManageDeleteWindow.open(view);
		});
		// One-slot array so the polling lambda can keep the window instance it reads.
		Object[] w = new Object[1];
		waitFor(() -> ((w[0] = field(BreadcrumbManageDeleteWindow.class, "instance")) != null
				&& field(w[0], "treeViewer") != null));
		TreeViewer tv = (TreeViewer) field(w[0], "treeViewer");
		Shell shell = (Shell) field(w[0], "shell");
		ui(() -> {
			assertTrue(shell.isVisible());
			TreeItem[] items = tv.getTree().getItems();
			// Two rows: the call deleted in test b and foo deleted in test c.
			assertEquals(2, items.length);
			item(items, "p.A.foo \u2192 p.A.bar");
			tv.getTree().setSelection(item(items, "p.A.foo"));
			// The Re-enable button is found by its label and clicked with a Selection event,
			// re-enabling foo and leaving only the call deleted.
			for (Control c : shell.getChildren())
				if (c instanceof Button && Messages.Reenable.equals(((Button) c).getText()))
					c.notifyListeners(SWT.Selection, new Event());
			assertEquals(Arrays.asList(call), Arrays.asList(view.getDeleted().toArray()));
			// the Delete key in the tree re-enables too
			tv.getTree().setSelection(tv.getTree().getItems()[0]);
			Event delete = new Event();
			delete.keyCode = SWT.DEL;
			tv.getTree().notifyListeners(SWT.KeyUp, delete);
			assertEquals(Arrays.asList(), Arrays.asList(view.getDeleted().toArray()));
		});
		assertFalse("re-enabling does not add it by itself", inQuery(foo));
		select(foo);
		// Only a new selection of foo brings it back into the query and, after a moment, into the
		// drawing.
		assertTrue(inQuery(foo));
		waitFor(() -> drawn().getNode(foo) != null);
		ui(shell::close);
	}

	@Test
	public void e_unselectedElementsCoolOffAndClosingStopsSelections() throws Exception {
		// Eighty selections of bar alone; foo, last selected in test d, must have dropped out of
		// the query by then.
		for (int i = 0; i < 80; i++)
			select(bar);
		assertFalse(inQuery(foo));
		// Hiding the view must remove it from the private static listener list in SelectionUtil.
		ui(() -> view.getSite().getPage().hideView(view));
		assertFalse(((List<?>) field(SelectionUtil.class, "listeners")).contains(view));
	}
}
