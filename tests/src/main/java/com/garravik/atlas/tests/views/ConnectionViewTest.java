/*
 * Builds a workspace project with three Java files and a saved index. In the index, types A, B and
 * C contain functions a, b and c, and the calls run a to b and b to c. One test opens the
 * connection view and sets the shared model's graph kind, roots, leaves, highlights and omissions.
 * It then checks the generated graph, the Roots pane, and the drawing made by a display job in the
 * summary view held by the view's update thread. The other test clicks the pane buttons and
 * resizes their parent. SmartViewTest reuses showView, updateThread and named.
 */
package com.garravik.atlas.tests.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.garravik.atlas.tests.views.ElementDetailTest.field;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.junit.BeforeClass;
import org.junit.Test;

import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.db.graph.SavedIndex;
import com.garravik.atlas.core.markup.Markup;
import com.garravik.atlas.core.query.Attr;
import com.garravik.atlas.core.script.StyledResult;
import com.garravik.atlas.core.xcsg.XCSG;
import com.garravik.atlas.ui.internal.l10n.Messages;
import com.garravik.atlas.ui.viewer.graph.AtlasAddressProvider;
import com.garravik.atlas.ui.viewer.graph.YEdSummaryView;
import com.garravik.atlas.ui.views.connectionView.ConnectionViewDisplayJob;
import com.garravik.atlas.ui.views.connectionView.GraphGeneratorModel;
import com.garravik.atlas.ui.views.connectionView.GraphKind;
import com.yworks.eclipse.sample.LayoutUtil;

/**
 * Connection View, behind the licence check: the model's connection graph from roots to leaves (less
 * omissions, swapped) and that graph drawn in the view's own summary view with the highlight.
 */
public class ConnectionViewTest {

	static IFile a, b, c;

	@BeforeClass
	public static void setUp() throws Exception {
		// Reuses the project if it already exists; open is needed either way because a newly
		// created project is closed.
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("connectionTest");
		if (!p.exists())
			p.create(null);
		p.open(null);
		a = file(p, "A.java");
		b = file(p, "B.java");
		c = file(p, "C.java");
		// Every node's source attribute points at its workspace file at offset 0, length 1, which
		// ties the graph elements to A.java, B.java and C.java.
		File index = File.createTempFile("connection", ".txt");
		List<String> lines = new java.util.ArrayList<String>();
		for (String n : new String[] { "A", "B", "C" }) {
			String src = " source=/connectionTest/" + n + ".java:0:1;name=";
			lines.add("node " + n + " " + XCSG.Node + "," + XCSG.Type + src + n);
			// The function's name is the lower-cased type name, so A contains a, B contains b and
			// C contains c.
			lines.add("node " + n.toLowerCase() + " " + XCSG.Node + "," + XCSG.Function + src + n.toLowerCase());
			lines.add("edge c" + n + " " + n + " " + n.toLowerCase() + " " + XCSG.Contains);
		}
		// Only the functions are linked by calls: a to b and b to c.
		lines.addAll(Arrays.asList("edge ab a b " + Attr.Edge.CALL, "edge bc b c " + Attr.Edge.CALL));
		Files.write(index.toPath(), lines);
		SavedIndex.load(index);
	}

	/**
	 * Creates the file with a one-line class body only when it is missing, so repeated runs reuse
	 * it.
	 */
	static IFile file(IProject p, String name) throws Exception {
		IFile f = p.getFile(name);
		if (!f.exists())
			f.create(new ByteArrayInputStream("class X {}".getBytes()), true, null);
		return f;
	}

	/**
	 * Collects the name attributes into a sorted set, so comparisons ignore order and duplicates.
	 */
	static Set<String> names(Iterable<? extends GraphElement> elements) {
		Set<String> names = new TreeSet<String>();
		for (GraphElement e : elements)
			names.add((String) e.getAttr(XCSG.name));
		return names;
	}

	/**
	 * Searches only the given graph's nodes, returns the first name match and fails the test if
	 * none matches.
	 */
	static GraphElement named(Graph g, String name) {
		for (GraphElement n : g.nodes())
			if (name.equals(n.getAttr(XCSG.name)))
				return n;
		throw new AssertionError(name);
	}

	/**
	 * Opens the view on the UI thread and returns it through a one-slot array; a failure is
	 * rethrown unchecked because the runnable cannot throw checked exceptions.
	 */
	static IViewPart showView(String id) {
		IViewPart[] view = new IViewPart[1];
		Display.getDefault().syncExec(() -> {
			try {
				view[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(id);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return view[0];
	}

	/** Waits until the view's background set-up has made its update thread. */
	static Object updateThread(Object holder) throws Exception {
		Object thread = null;
		// Reads the field up to 200 times, 100 ms apart, so for about 20 seconds, before the
		// assertion fails.
		for (int i = 0; i < 200 && thread == null; i++, Thread.sleep(100))
			thread = field(holder, "updateThread");
		assertNotNull(thread);
		return thread;
	}

	@Test
	public void generatesAndDrawsConnectionGraph() throws Exception {
		IViewPart view = showView("com.garravik.atlas.ui.views.connectionView.GraphGeneratorView");
		// Here the update thread is a static field, so the view's class is passed and field reads
		// it with no receiver.
		Object thread = updateThread(view.getClass());

		// The model is a singleton, so every setting made here stays in effect for its other
		// users.
		GraphGeneratorModel model = GraphGeneratorModel.getInstance();
		model.setGraphKind(GraphKind.CALL);
		// With root A.java and leaf C.java and no omissions, the path a, b, c and the containers
		// A, B, C make up the graph.
		model.getOmissions().clear();
		model.getRoots().set(List.of(a));
		model.getLeaves().set(List.of(c));
		model.getHighlights().set(List.of(b));
		StyledResult result = model.generateGraph();
		Graph g = result.getResult().eval();
		assertEquals(Set.of("A", "B", "C", "a", "b", "c"), names(g.nodes()));
		// Both calls, a to b and b to c, lie on the path.
		assertEquals(2, g.edges().tagged(Attr.Edge.CALL).size());

		// The Roots pane shows the file under its (phantom, expanded) project.
		TreeViewer roots = (TreeViewer) field(field(view, "rootsPane"), "viewer");
		String[] shown = new String[2];
		Display.getDefault().syncExec(() -> {
			// On the UI thread, the first top row is the project; its child is read only when the
			// project is expanded, otherwise null fails the next assertion.
			TreeItem project = roots.getTree().getItem(0);
			shown[0] = project.getText();
			shown[1] = project.getExpanded() ? project.getItem(0).getText() : null;
		});
		assertEquals("connectionTest", shown[0]);
		assertEquals("A.java", shown[1]);

		// The summary view is held by the update thread object, not by the view.
		YEdSummaryView sv = (YEdSummaryView) field(thread, "summaryView");
		// Draws g in that summary view with the generated markup; join blocks until the job has
		// finished, so the drawing is complete before it is checked.
		ConnectionViewDisplayJob job = new ConnectionViewDisplayJob("test", sv, g, new Markup(result.getMarkup()), null,
				LayoutUtil.getDefaultHierarchicLayouter());
		job.schedule();
		job.join();
		AtlasAddressProvider ap = sv.getAtlasAddressProvider();
		for (GraphElement n : g.nodes())
			assertNotNull(n.toString(), ap.getNode(n));
		for (GraphElement e : g.edges().tagged(Attr.Edge.CALL))
			assertNotNull(e.toString(), ap.getEdge((com.garravik.atlas.core.db.graph.Edge) e));
		// Converts the model's RGB into an AWT colour to compare with the drawn node for b, the
		// function in the highlighted file B.java.
		java.awt.Color highlight = new java.awt.Color(model.getRGB().red, model.getRGB().green, model.getRGB().blue);
		assertEquals(highlight, sv.getGraph2DView().getGraph2D().ro(ap.getNode(named(g, "b"))).cc());

		// Omitting B.java removes the only link between A.java and C.java, so the graph is empty.
		model.getOmissions().set(List.of(b));
		assertTrue(model.generateGraph().getResult().eval().nodes().isEmpty());
		model.getOmissions().clear();
		// After the swap C.java is the root and A.java the leaf, but the calls run only from a
		// towards c, so again no graph results.
		model.swapRootsLeaves();
		assertEquals(List.of(c), model.getRoots().getResources());
		assertTrue(model.generateGraph().getResult().eval().nodes().isEmpty());
	}

	/**
	 * Depth-first search of the widget tree for a canvas with the given tool tip; the first match
	 * in child order is kept, and null means none was found.
	 */
	static Canvas canvas(Control c, String tip) {
		if (c instanceof Canvas && tip.equals(c.getToolTipText()))
			return (Canvas) c;
		Canvas found = null;
		for (Control child : c instanceof Composite ? ((Composite) c).getChildren() : new Control[0])
			if (found == null)
				found = canvas(child, tip);
		return found;
	}

	/**
	 * Sends a press and a release with the given mouse button, both at (-50, -50).
	 */
	static void press(Control c, int button) {
		Event e = new Event();
		e.button = button;
		e.x = e.y = -50; // released outside: no click
		c.notifyListeners(SWT.MouseDown, e);
		c.notifyListeners(SWT.MouseUp, e);
	}

	@Test
	public void paneButtonsReleaseTheirImagesAndPanesRegainHeight() throws Exception {
		IViewPart view = showView("com.garravik.atlas.ui.views.connectionView.GraphGeneratorView");
		// The view's pane height, compared later with the panes' layout minimum height.
		Object graphHeight = field(view, "graphHeight");
		ElementDetailTest.ui(() -> {
			Shell shell = view.getSite().getShell();
			for (String tip : new String[] { Messages.Swap_Roots_and_Leaves, Messages.Clear_Pane, Messages.Delete_Selection }) {
				Canvas button = canvas(shell, tip);
				Image shown = button.getBackgroundImage();
				// Button 3 must leave the background image untouched, while button 1 must leave
				// the previously shown image disposed.
				press(button, 3);
				assertSame("another mouse button leaves " + tip + " as it is", shown, button.getBackgroundImage());
				press(button, 1);
				assertTrue(tip, shown.isDisposed());
			}
			// the panes shrink with the view and grow back to their height
			Composite panes = canvas(shell, Messages.Swap_Roots_and_Leaves).getParent();
			Point size = panes.getParent().getSize();
			// Shrinks the parent to 100 pixels and grows it to 1000; the panes' minimum height
			// must end back at graphHeight, and the original size is then restored.
			panes.getParent().setSize(size.x, 100);
			panes.getParent().setSize(size.x, 1000);
			assertEquals(graphHeight, ((GridData) panes.getLayoutData()).minimumHeight);
			panes.getParent().setSize(size);
		});
	}
}
