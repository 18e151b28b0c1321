/*
 * Drives graph windows end to end on a small index loaded once. In that index, package pkg holds
 * class A, which holds functions foo and bar, with a call from foo to bar and a read from bar to
 * foo. Tests open windows through the shell library, the interpreter library or DisplayUtil and
 * join the jobs that draw them. They then post mouse clicks to the view on the AWT thread, turning
 * world coordinates into pixels. Results are read back through the summary view's address
 * provider, the Atlas selection or the files written.
 */
package com.garravik.atlas.tests.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.garravik.atlas.tests.shell.ShellViewTest.ui;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.ResourceUtil;
import org.junit.BeforeClass;
import org.junit.Test;

import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.db.graph.SavedIndex;
import com.garravik.atlas.core.highlight.Highlighter;
import com.garravik.atlas.core.markup.Markup;
import com.garravik.atlas.core.query.Attr;
import com.garravik.atlas.core.query.Q;
import com.garravik.atlas.core.script.Common;
import com.garravik.atlas.core.xcsg.XCSG;
import com.garravik.atlas.tests.views.ElementDetailTest;
import com.garravik.atlas.ui.internal.l10n.Messages;
import com.garravik.atlas.ui.selection.SelectionUtil;
import com.garravik.atlas.ui.shell.lib.ShellCommon;
import com.garravik.atlas.ui.viewer.graph.AtlasAddressProvider;
import com.garravik.atlas.ui.viewer.graph.AtlasGraphWindow;
import com.garravik.atlas.ui.viewer.graph.DisplayUtil;
import com.garravik.atlas.ui.viewer.graph.SaveUtil;
import com.garravik.atlas.ui.viewer.graph.YEdSummaryView;

import y.b.z;
import y.d.r;
import y.j.v;

/**
 * Graph windows: show(q) draws q's nodes with their declaring containers as groups and the edges
 * between them, titled by the name; save(q, file) writes the file. In the window a click on a group
 * header folds or unfolds it, a double-click opens a node's source, a selected node is the Atlas selection.
 */
public class GraphWindowTest {

	@BeforeClass
	public static void loadIndex() throws Exception {
		// Containment edges carry both the Contains and DECLARES tags, so a query can extend along
		// DECLARES to reach the containers.
		String contains = XCSG.Contains + "," + Attr.Edge.DECLARES;
		File index = File.createTempFile("graph-window", ".txt");
		// foo's source entry points into graphWindowTest/A.txt, the file that
		// doubleClickOpensSource creates.
		Files.write(index.toPath(), Arrays.asList(
				"node p " + XCSG.Node + "," + XCSG.Package + " name=pkg",
				"node A " + XCSG.Node + "," + XCSG.Type + "," + XCSG.Java.Class + " name=A",
				"node foo " + XCSG.Node + "," + XCSG.Function + " name=foo;source=/graphWindowTest/A.txt:6:3",
				"node bar " + XCSG.Node + "," + XCSG.Function + " name=bar",
				"edge c1 p A " + contains, "edge c2 A foo " + contains, "edge c3 A bar " + contains,
				"edge call foo bar " + XCSG.Edge + "," + Attr.Edge.CALL, "edge read bar foo " + XCSG.Edge + "," + Attr.Edge.READ));
		SavedIndex.load(index);
	}

	static Q functions() {
		// the functions and the call between them
		return Common.universe().nodesTaggedWithAny(XCSG.Function).induce(Common.edges(Attr.Edge.CALL));
	}

	static GraphElement named(String name) {
		// Linear scan of every node in the universe; an unknown name fails with an AssertionError
		// that names it.
		for (GraphElement n : Graph.U.nodes())
			if (name.equals(n.getAttr(XCSG.name)))
				return n;
		throw new AssertionError(name);
	}

	public static AtlasGraphWindow activeGraphWindow() {
		IViewPart[] part = new IViewPart[1];
		// The active part is read on the UI thread through syncExec and stored in a one-element
		// array, since the lambda cannot assign a local.
		Display.getDefault().syncExec(() -> part[0] = (IViewPart) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().getActivePart());
		assertTrue(part[0] instanceof AtlasGraphWindow);
		return (AtlasGraphWindow) part[0];
	}

	/** Waits for the graph windows' drawing jobs. */
	public static AtlasGraphWindow shown(AtlasGraphWindow w) throws InterruptedException {
		// Joins every job named Displaying_Graph, so all pending drawing finishes; joining an
		// already finished job returns at once.
		for (Job j : Job.getJobManager().find(null))
			if (Messages.Displaying_Graph.equals(j.getName()))
				j.join();
		return w;
	}

	/** The window's summary view, read as the view holds it. */
	public static YEdSummaryView summary(AtlasGraphWindow w) {
		return (YEdSummaryView) ElementDetailTest.field(w, "summaryView");
	}

	@Test
	public void shellShowOpensTitledWindowWithContainers() throws Exception {
		ShellCommon.show(functions(), "Shell graph");
		AtlasGraphWindow w = shown(activeGraphWindow());
		assertEquals("Shell graph", ui(w::getPartName));
		AtlasAddressProvider ap = summary(w).getAtlasAddressProvider();
		// pkg and A are in the window although the query holds only foo and bar, so the containers
		// were added.
		for (String name : new String[] { "pkg", "A", "foo", "bar" })
			assertNotNull(name, ap.getNode(named(name)));
		assertNotNull(ap.getEdge(Graph.U.edges().tagged(Attr.Edge.CALL).getFirst()));
	}

	@Test
	public void saveWritesGraphFileAndImage() throws Exception {
		File graphml = File.createTempFile("saved", ".graphml");
		// save returns its job; joining it and checking for OK makes sure the file is complete
		// before it is read.
		Job job = ShellCommon.save(functions(), graphml);
		job.join();
		assertTrue(job.getResult().isOK());
		String text = new String(Files.readAllBytes(graphml.toPath()));
		assertTrue(text, text.contains("foo") && text.contains("bar") && text.contains("A"));

		File png = File.createTempFile("saved", ".png");
		Job image = SaveUtil.saveGraph(png, functions().eval(), new Markup());
		image.join();
		assertTrue(image.getResult().isOK());
		// ImageIO.read returns null for data that no reader recognises, so this checks that a real
		// image was written.
		assertNotNull(ImageIO.read(png));
	}

	/** Clicks count times (1, then 2 for a double-click) on the node's centre or header, as the view gets clicks. */
	static void click(AtlasGraphWindow w, String name, boolean header, int count) throws Exception {
		v view = summary(w).getGraph2DView();
		EventQueue.invokeAndWait(() -> {
			r b = view.getGraph2D().oj(summary(w).getAtlasAddressProvider().getNode(named(name)));
			// The header point is 3 screen pixels past b.getY(), converted to world units; at zoom
			// 0.5 that is 6 units.
			clickAt(view, b.getCenterX(), header ? b.getY() + 3 / view.getZoom() : b.getCenterY(), count);
		});
		// Joining the relayout jobs keeps the next assertions from seeing a layout that is still
		// being changed.
		for (Job j : Job.getJobManager().find(null))
			if (Messages.relayout_after_closing_group_node.equals(j.getName()))
				j.join();
	}

	/** Clicks count times at the world point x, y, as the view gets clicks (on the AWT thread). */
	static void clickAt(v view, double x, double y, int count) {
		// World to pixel: subtract the visible area's origin and scale by zoom. For example,
		// origin (100, 50), zoom 2 and point (130.2, 60.1) give x = round(60.4) = 60 and y =
		// ceil(20.2) = 21.
		Rectangle2D seen = view.getVisibleRect2D();
		double zoom = view.getZoom();
		// Events carry click counts 1 up to count, so count 2 ends in a double-click; the left
		// button with no modifiers is the plain click that selects rather than toggles.
		for (int c = 1; c <= count; c++)
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					(int) Math.round((x - seen.getX()) * zoom), (int) Math.ceil((y - seen.getY()) * zoom), c, false, MouseEvent.BUTTON1));
	}

	/** Returns the node drawn for the element: itself, or the folder hiding it. */
	static z drawn(AtlasGraphWindow w, String name) throws Exception {
		z[] n = new z[1];
		// Read on the AWT thread with invokeAndWait, the thread the clicks are sent on.
		EventQueue.invokeAndWait(() -> n[0] = summary(w).getGraph2DView().getGraph2D()
				.shown(summary(w).getAtlasAddressProvider().getNode(named(name))));
		return n[0];
	}

	static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls up to 100 times at 100 ms, about 10 seconds, before the final assert.
		for (int k = 0; k < 100 && !done.getAsBoolean(); k++)
			Thread.sleep(100);
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void clickOnGroupHeaderFoldsAndUnfolds() throws Exception {
		// Extending along DECLARES brings in the containers, so A is drawn as a group.
		DisplayUtil.displayGraph(new Markup(), Common.extend(functions(), Attr.Edge.DECLARES).eval()).join();
		AtlasGraphWindow w = activeGraphWindow();
		z a = drawn(w, "A");
		assertEquals(z.GROUP, a.kind);
		click(w, "A", true, 1);
		assertEquals(z.FOLDER, a.kind);
		// While A is folded, foo is drawn as the folder a itself.
		assertEquals(a, drawn(w, "foo"));
		click(w, "A", true, 1);
		assertEquals(z.GROUP, a.kind);
		// After unfolding, foo's drawn node maps back to the foo element.
		assertEquals(named("foo"), summary(w).getAtlasAddressProvider().getGraphElement(drawn(w, "foo")));
	}

	@Test
	public void doubleClickOpensSource() throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("graphWindowTest");
		// The project and A.txt are made to match foo's source entry.
		if (!p.exists())
			p.create(null);
		p.open(null);
		IFile file = p.getFile("A.txt");
		if (!file.exists())
			file.create(new ByteArrayInputStream("class A { foo() {} }".getBytes()), true, null);
		DisplayUtil.displayGraph(new Markup(), functions().eval()).join();
		AtlasGraphWindow w = activeGraphWindow();
		click(w, "foo", false, 2);
		java.util.function.BooleanSupplier fileOpened = () -> {
			IEditorPart[] e = new IEditorPart[1];
			// Reads the active editor on the UI thread; the check holds once an editor is open on
			// A.txt.
			Display.getDefault().syncExec(() -> e[0] = w.getSite().getPage().getActiveEditor());
			return e[0] != null && file.equals(ResourceUtil.getFile(e[0].getEditorInput()));
		};
		await(fileOpened);

		// a read edge whose own source list is empty opens the source of what it reads
		Graph.U.edges().tagged(Attr.Edge.READ).getFirst().putAttr("XCSG.ModelElement.sourceCorrespondence", new ArrayList<>());
		// Closing all editors first keeps the earlier editor from satisfying the second check.
		Display.getDefault().syncExec(() -> w.getSite().getPage().closeAllEditors(false));
		// Between the two functions, only the read edge from bar to foo is drawn.
		DisplayUtil.displayGraph(new Markup(), Common.universe().nodesTaggedWithAny(XCSG.Function)
				.induce(Common.edges(Attr.Edge.READ)).eval()).join();
		AtlasGraphWindow reads = activeGraphWindow();
		v view = summary(reads).getGraph2DView();
		EventQueue.invokeAndWait(() -> {
			r from = view.getGraph2D().oj(summary(reads).getAtlasAddressProvider().getNode(named("bar")));
			r to = view.getGraph2D().oj(summary(reads).getAtlasAddressProvider().getNode(named("foo")));
			// Double-clicks midway between the two node centres, where the edge joining them is
			// expected to lie.
			clickAt(view, (from.getCenterX() + to.getCenterX()) / 2, (from.getCenterY() + to.getCenterY()) / 2, 2);
		});
		// Passes when A.txt, foo's file, opens, since foo is what bar reads.
		await(fileOpened);
	}

	@Test
	public void selectingNodeMakesItTheAtlasSelection() throws Exception {
		ShellCommon.show(functions());
		AtlasGraphWindow w = shown(activeGraphWindow());
		click(w, "bar", false, 1);
		// The selection reaches Atlas asynchronously, so the test polls until it holds bar.
		await(() -> SelectionUtil.getLastSelectionEvent().getSelection().eval().nodes().contains(named("bar")));
		// The click had no modifiers, so bar is expected to be the only selected node.
		assertEquals(1, ShellCommon.selected().eval().nodes().size());
		assertEquals(w, SelectionUtil.getLastSelectionEvent().getContributingPart());
	}

	@Test
	public void interpreterLibraryShowsSelectsAndSaves() throws Exception {
		com.garravik.atlas.java.interpreter.lib.Common.show(functions(), new Highlighter(), true, "Interpreter graph");
		AtlasGraphWindow w = shown(activeGraphWindow());
		assertEquals("Interpreter graph", ui(w::getPartName));
		// A is present although the query holds only functions.
		assertNotNull(summary(w).getAtlasAddressProvider().getNode(named("A")));
		click(w, "foo", false, 1);
		await(() -> com.garravik.atlas.java.interpreter.lib.Common.selected().eval().nodes().contains(named("foo")));
		File graphml = File.createTempFile("interpreter", ".graphml");
		Job job = com.garravik.atlas.java.interpreter.lib.Common.save(functions(), graphml, new Highlighter(), true);
		job.join();
		assertTrue(job.getResult().isOK());
		String text = new String(Files.readAllBytes(graphml.toPath()));
		// pkg in the saved file shows that the containers are saved too.
		assertTrue(text, text.contains("pkg") && text.contains("bar"));
	}
}
