/*
 * Tests the Smart View on an index where type T contains functions a to d, which call each other
 * in the chain a, b, c, d. Each test opens the view and waits for its update thread. draw colours
 * the selection in a clone of a script result, calls the thread's private displayResult
 * reflectively, and joins the resulting display job. drawn then checks the view's address
 * provider. The tests cover the default script's graph, growing a resizable script with the step
 * widget, exploring a frontier edge, zooming to selected nodes in this view and in another graph
 * window, and restoring the toolbox project from a memento.
 */
package com.garravik.atlas.tests.views;

import static com.garravik.atlas.tests.views.ElementDetailTest.field;
import static com.garravik.atlas.tests.views.ConnectionViewTest.named;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.XMLMemento;
import org.junit.BeforeClass;
import org.junit.Test;

import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.db.graph.SavedIndex;
import com.garravik.atlas.core.markup.Markup;
import com.garravik.atlas.core.markup.MarkupProperty;
import com.garravik.atlas.core.query.Attr;
import com.garravik.atlas.core.query.Q;
import com.garravik.atlas.core.script.Common;
import com.garravik.atlas.core.script.FrontierEdge;
import com.garravik.atlas.core.script.FrontierStyledResult;
import com.garravik.atlas.core.script.StyledResult;
import com.garravik.atlas.core.xcsg.XCSG;
import com.garravik.atlas.ui.scripts.selections.IExplorableScript;
import com.garravik.atlas.ui.scripts.selections.IResizableScript;
import com.garravik.atlas.ui.selection.FrontierEdgeExploreUtil;
import com.garravik.atlas.ui.selection.event.FrontierEdgeExploreEvent;
import com.garravik.atlas.ui.selection.event.IAtlasSelectionEvent;
import com.garravik.atlas.tests.graph.GraphWindowTest;
import com.garravik.atlas.ui.viewer.graph.AtlasAddressProvider;
import com.garravik.atlas.ui.viewer.graph.DisplayUtil;
import com.garravik.atlas.ui.viewer.graph.YEdSummaryView;
import com.garravik.atlas.ui.viewer.graph.ZoomUtil;
import com.garravik.atlas.ui.views.AtlasUI;
import com.garravik.atlas.ui.views.selectionDetailView.SelectionDetailView;
import com.garravik.atlas.ui.views.selectionDetailView.DelayedProgressIndicator;
import com.garravik.atlas.ui.views.selectionDetailView.StepController;
import com.garravik.atlas.ui.views.selectionDetailView.StepModel;

/**
 * Smart View, behind the licence check: the default script's graph for a selection drawn with the
 * selection highlighted, the step widget growing a resizable script's graph, a frontier edge explored, and zoom to
 * selection.
 */
public class SmartViewTest {

	@BeforeClass
	public static void loadIndex() throws Exception {
		File index = File.createTempFile("smart", ".txt");
		Files.write(index.toPath(), Arrays.asList("node T " + XCSG.Node + "," + XCSG.Type + " name=T",
				"node a Function name=a", "node b Function name=b", "node c Function name=c", "node d Function name=d",
				"edge ta T a Contains", "edge tb T b Contains", "edge tc T c Contains", "edge td T d Contains",
				"edge ab a b " + Attr.Edge.CALL, "edge bc b c " + Attr.Edge.CALL, "edge cd c d " + Attr.Edge.CALL));
		SavedIndex.load(index);
	}

	/**
	 * Instance fields, so each test sets them again, as JUnit makes a new instance for every test
	 * method.
	 */
	SelectionDetailView view;
	Object thread;

	/**
	 * The event's query is the union of the named nodes from the universe; isEmpty always answers
	 * false, and no part or workbench selection is given.
	 */
	static IAtlasSelectionEvent select(String... names) {
		Q[] all = new Q[names.length];
		for (int i = 0; i < names.length; i++)
			all[i] = Common.toQ(named(Graph.U, names[i]));
		Q q = Common.empty().union(all);
		return new IAtlasSelectionEvent() {
			public Q getSelection() {
				return q;
			}

			public boolean isEmpty() {
				return false;
			}

			public IWorkbenchPart getContributingPart() {
				return null;
			}

			public ISelection getWorkbenchSelection() {
				return null;
			}
		};
	}

	/** Draws the result as the view's update does once the licence is valid, and waits for it. */
	Graph draw(StyledResult result, IAtlasSelectionEvent event) throws Exception {
		// The selection colour is set in the clone's markup before display.
		StyledResult styled = result.clone();
		((Markup) styled.getMarkup()).set(event.getSelection(), MarkupProperty.NODE_BACKGROUND_COLOR, new Color(0xff, 0xfd, 0x28));
		// displayResult is private, so it is found by its exact parameter types and made
		// accessible; the progress indicator is passed as null.
		Method display = thread.getClass().getDeclaredMethod("displayResult", StyledResult.class,
				DelayedProgressIndicator.class, IAtlasSelectionEvent.class);
		display.setAccessible(true);
		display.invoke(thread, styled, null, event);
		((org.eclipse.core.runtime.jobs.Job) field(thread, "displayJob")).join();
		// Returns the evaluated graph of the result that was passed in.
		return result.getResult().eval();
	}

	/**
	 * True when the named node from the universe has a drawn node in the view's summary graph.
	 */
	boolean drawn(String name) {
		AtlasAddressProvider ap = view.getYEdSummaryView().getAtlasAddressProvider();
		return ap.getNode(named(Graph.U, name)) != null;
	}

	@Test
	public void drawsResizesAndExplores() throws Exception {
		view = (SelectionDetailView) ConnectionViewTest.showView("com.garravik.atlas.ui.views.selectionDetailView.SelectionDetailView");
		// Passes the view instance, so its own updateThread field is read.
		thread = ConnectionViewTest.updateThread(view);
		String[] title = new String[1];
		// On the UI thread, the dropdown must show the title of the view's current script.
		Display.getDefault().syncExec(() -> title[0] = ((AtlasUI.DropdownCombo) field(view, "dropdownMenu")).getSelection());
		assertEquals(view.getScript().getTitle(), title[0]);

		// The default script from b: its caller a and callee c, b highlighted; d is one step further.
		IAtlasSelectionEvent b = select("b");
		StyledResult first = view.getScript().selectionChanged(b);
		draw(first, b);
		assertTrue(drawn("a") && drawn("b") && drawn("c"));
		assertTrue(!drawn("d"));
		// The drawn node for b must carry the background colour that draw set for the selection.
		Object realizer = view.getYEdSummaryView().getGraph2DView().getGraph2D()
				.ro(view.getYEdSummaryView().getAtlasAddressProvider().getNode(named(Graph.U, "b")));
		assertEquals(new Color(0xff, 0xfd, 0x28), ((y.j.ec) realizer).cc());

		// The step widget's "more below" button grows the resizable script's graph to d.
		Object controller = field(view, "stepController");
		StepModel[] model = new StepModel[1];
		SwingUtilities.invokeAndWait(() -> {
			((StepController) controller).getStepModel();
			((JButton[]) field(field(view, "stepView"), "bottomButtons"))[1].doClick();
			model[0] = ((StepController) controller).getStepModel();
		});
		// A bottom step of 2 reaches d, two calls below b.
		assertEquals(2, model[0].getBottomStep());
		draw(((IResizableScript) view.getScript()).evaluate(b, model[0].getTopStep(), model[0].getBottomStep()), b);
		assertTrue(drawn("d"));

		// Exploring the frontier edge c -> d of the first graph adds d to it.
		draw(first, b);
		assertTrue(!drawn("d"));
		FrontierEdge edge = null;
		// Keeps the frontier edge whose non-terminal node is c; if there are several, the last one
		// found wins.
		for (FrontierEdge fe : ((FrontierStyledResult) first).getFrontierEdgeSet())
			if ("c".equals(fe.getNonTerminalNode().getAttr(XCSG.name)))
				edge = fe;
		assertNotNull(edge);
		FrontierEdgeExploreEvent[] heard = new FrontierEdgeExploreEvent[1];
		// The listener only records the event; the test then passes it to the script's explore
		// itself.
		FrontierEdgeExploreUtil.setExploreListener(e -> heard[0] = e);
		FrontierEdgeExploreUtil.notifyListener(edge, b, view);
		assertEquals(edge, heard[0].getFrontierEdge());
		draw(((IExplorableScript) view.getScript()).explore(heard[0], (FrontierStyledResult) first), b);
		assertTrue(drawn("d"));
		// The explored edge from c to d must itself be drawn.
		assertNotNull(view.getYEdSummaryView().getAtlasAddressProvider().getEdge(edge.getEdge()));
	}

	/** The rounded centre of what the view shows (on the AWT thread). */
	static Point2D shownCenter(YEdSummaryView v) {
		// Rounded so it can match node locations rounded the same way in locations.
		Rectangle2D seen = v.getGraph2DView().getVisibleRect2D();
		return new Point2D.Double(Math.round(seen.getCenterX()), Math.round(seen.getCenterY()));
	}

	/** The rounded locations of the named nodes in the view (on the AWT thread). */
	static Set<Point2D> locations(YEdSummaryView v, String... names) {
		Set<Point2D> at = new HashSet<>();
		for (String name : names) {
			// Rounded the same way as shownCenter, so view centres and node locations compare as
			// equal points.
			Point2D p = ZoomUtil.getNodeLocation(v.getAtlasAddressProvider().getNode(named(Graph.U, name)),
					v.getGraph2DView().getGraph2D());
			at.add(new Point2D.Double(Math.round(p.getX()), Math.round(p.getY())));
		}
		return at;
	}

	@Test
	public void zoomToSelectionCyclesThroughSelectedNodes() throws Exception {
		view = (SelectionDetailView) ConnectionViewTest.showView("com.garravik.atlas.ui.views.selectionDetailView.SelectionDetailView");
		thread = ConnectionViewTest.updateThread(view);
		IAtlasSelectionEvent b = select("b");
		draw(view.getScript().selectionChanged(b), b);
		// the view fits the drawn graph in a moment after its layout
		Thread.sleep(1000);
		// The empty Swing task flushes events already queued on that thread.
		SwingUtilities.invokeAndWait(() -> {});
		YEdSummaryView summary = view.getYEdSummaryView();
		IAtlasSelectionEvent ac = select("a", "c");
		Point2D[] centers = new Point2D[3];
		// Zooms three times with a and c selected; the first two centres must be those two nodes
		// in either order, and the third must match the first, so repeated zooms alternate.
		for (int i = 0; i < 3; i++) {
			SwingUtilities.invokeAndWait(() -> ZoomUtil.zoomToSelection(summary, ac));
			int k = i;
			SwingUtilities.invokeAndWait(() -> centers[k] = shownCenter(summary));
		}
		Set<Point2D> nodes = new HashSet<>();
		SwingUtilities.invokeAndWait(() -> nodes.addAll(locations(summary, "a", "c")));
		assertEquals(nodes, new HashSet<>(Arrays.asList(centers[0], centers[1])));
		assertEquals(centers[0], centers[2]);

		// the same selection in another view zooms to that view's own nodes
		DisplayUtil.displayGraph(new Markup(), Common.toQ(named(Graph.U, "c")).union(Common.toQ(named(Graph.U, "d")),
				Common.toQ(named(Graph.U, "a"))).eval(), "zoom").join();
		// The newly drawn window is now the active graph window.
		YEdSummaryView other = GraphWindowTest.summary(GraphWindowTest.activeGraphWindow());
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> ZoomUtil.zoomToSelection(other, ac));
		Point2D[] seen = new Point2D[1];
		Set<Point2D> own = new HashSet<>();
		SwingUtilities.invokeAndWait(() -> {
			seen[0] = shownCenter(other);
			own.addAll(locations(other, "a", "c"));
		});
		// The other view must centre on one of its own nodes for a or c.
		assertTrue(own.contains(seen[0]));

		// a single selected element that this view does not draw is not zoomed to
		Throwable[] thrown = new Throwable[1];
		// Records any exception the Swing thread reports as uncaught while d, which this view does
		// not draw, is zoomed to; the handler is removed afterwards.
		SwingUtilities.invokeAndWait(() -> Thread.currentThread().setUncaughtExceptionHandler((t, e) -> thrown[0] = e));
		SwingUtilities.invokeAndWait(() -> ZoomUtil.zoomToSelection(summary, select("d")));
		SwingUtilities.invokeAndWait(() -> Thread.currentThread().setUncaughtExceptionHandler(null));
		assertEquals(null, thrown[0]);
	}

	@Test
	public void restoresSavedToolboxProjectAndForgetsClosedView() throws Exception {
		view = (SelectionDetailView) ConnectionViewTest.showView("com.garravik.atlas.ui.views.selectionDetailView.SelectionDetailView");
		// the state saveState writes, a plain project name, restores the toolbox project
		XMLMemento saved = XMLMemento.createWriteRoot("view");
		// The key is written exactly as the view spells it, so the view reads it back.
		saved.putString("SelectionDetialView.TOOLBOX_PROJECT", "demo");
		SelectionDetailView restored = new SelectionDetailView();
		Display.getDefault().syncExec(() -> {
			try {
				// init runs on the UI thread; the restore may finish later, hence the polling
				// below.
				restored.init(view.getViewSite(), saved);
			} catch (PartInitException e) {
				throw new AssertionError(e);
			}
		});
		XMLMemento again = XMLMemento.createWriteRoot("view");
		// Saves the state again every 100 ms, up to 100 times, until the project name comes back.
		for (int i = 0; i < 100 && !"demo".equals(again.getString("SelectionDetialView.TOOLBOX_PROJECT")); i++) {
			Thread.sleep(100);
			restored.saveState(again);
		}
		// Disposes the extra instance made only for this check.
		restored.dispose();
		assertEquals("demo", again.getString("SelectionDetialView.TOOLBOX_PROJECT"));

		// the closed active view is active no more
		assertEquals(view, SelectionDetailView.getActiveSDV());
		// Hiding the active view must clear getActiveSDV.
		Display.getDefault().syncExec(() -> view.getSite().getPage().hideView(view));
		assertEquals(null, SelectionDetailView.getActiveSDV());
	}
}
