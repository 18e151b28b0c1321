/*
 * Tests the Element Detail View on a four-node index. It also provides static helpers that the
 * other view tests import: loading an index from text lines, opening a view by class name, finding
 * nodes and tree items, reading private fields reflectively, running code on the UI thread and
 * polling a condition. setUp selects A and foo, then fills the view's tree directly with both
 * elements expanded. The tests read that tree, the clipboard after Ctrl+C, and a tag's menu
 * together with the hierarchy window and page it leads to. close hides the view after all tests.
 */
package com.garravik.atlas.tests.views;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.garravik.atlas.core.db.graph.Edge;
import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.db.graph.Node;
import com.garravik.atlas.core.db.graph.SavedIndex;
import com.garravik.atlas.core.db.set.AtlasHashSet;
import com.garravik.atlas.core.script.Common;
import com.garravik.atlas.core.xcsg.XCSG;
import com.garravik.atlas.tests.graph.GraphWindowTest;
import com.garravik.atlas.tests.shell.ShellViewTest;
import com.garravik.atlas.ui.selection.event.AtlasSelectionEvent;
import com.garravik.atlas.ui.viewer.graph.AtlasAddressProvider;
import com.garravik.atlas.ui.viewer.graph.AtlasGraphWindow;
import com.garravik.atlas.ui.views.AtlasUI;
import com.garravik.atlas.ui.views.elementDetailView.ElementDetailView;
import com.garravik.atlas.ui.views.elementDetailView.detailCategories.TagDetail;

/**
 * Element Detail View, behind the licence check: a selection of two elements shows their attributes
 * and tags, Ctrl+C copies rows as indented text, a tag's menu opens its hierarchy window.
 */
public class ElementDetailTest {
	/**
	 * Set in setUp and shared by all tests, which only read the tree setUp fills.
	 */
	static ElementDetailView view;
	static GraphElement a, foo;

	@BeforeClass
	public static void setUp() throws Exception {
		// foo carries both the Method and Function tags plus a source attribute; bar and baz are
		// never selected.
		load("node A Type,Class name=A;visibility=public", "node foo Method,Function name=foo;source=/demo/A.java:6:3",
				"node bar Method,Function name=bar", "node baz Function name=baz", "edge c A foo Contains,Declares");
		AtlasHashSet<GraphElement> input = new AtlasHashSet<GraphElement>();
		// The assignments inside add keep A and foo for the tests as they enter the input set.
		input.add(a = named("A"));
		input.add(foo = named("foo"));
		view = (ElementDetailView) show(ElementDetailView.class);
		// The view's update stops at the licence check, which fails here and shows the licence status.
		view.selectionChanged(new AtlasSelectionEvent(null, null, Common.toQ(Common.toGraph(input))));
		// Behind the check: what the update job shows for these two elements.
		ui(() -> {
			TreeViewer tv = (TreeViewer) field(view, "treeViewer");
			// Setting the input and expanding both elements gives their attribute and tag rows as
			// tree items for item and getItems.
			tv.setInput(input);
			tv.setExpandedElements(new Object[] { a, foo });
			tv.refresh();
		});
	}

	/**
	 * Writes the lines to a new temporary file and loads it as the saved index.
	 */
	static void load(String... lines) throws Exception {
		File index = File.createTempFile("index", ".txt");
		Files.write(index.toPath(), Arrays.asList(lines));
		SavedIndex.load(index);
	}

	/** Shows the view whose id is the class name. */
	static IViewPart show(Class<?> view) {
		IViewPart[] v = new IViewPart[1];
		ui(() -> {
			try {
				// Runs on the UI thread; a PartInitException becomes an assertion error so the
				// calling test fails.
				v[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(view.getName());
			} catch (PartInitException e) {
				throw new AssertionError(e);
			}
		});
		return v[0];
	}

	@AfterClass
	public static void close() {
		ui(() -> view.getSite().getPage().hideView(view));
	}

	/**
	 * Returns the first node in the loaded universe with that name attribute and fails the test if
	 * none matches; edges are not searched.
	 */
	static GraphElement named(String name) {
		for (GraphElement n : Graph.U.nodes())
			if (name.equals(n.getAttr(XCSG.name)))
				return n;
		throw new AssertionError(name);
	}

	/** Reads a private field of o (or, for a class, a static one), looking in its superclasses too. */
	public static Object field(Object o, String name) {
		// For a Class argument the search starts at that class and reads with a null receiver, so
		// only static fields; otherwise it starts at the object's runtime class. The loop has no
		// condition: it climbs superclasses until the field is found or Object has been searched.
		for (Class<?> t = o instanceof Class ? (Class<?>) o : o.getClass();; t = t.getSuperclass()) {
			try {
				Field f = t.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o instanceof Class ? null : o);
			} catch (NoSuchFieldException e) {
				if (t.getSuperclass() == null)
					throw new AssertionError(e);
			} catch (ReflectiveOperationException e) {
				// Any other reflective failure fails the test at once.
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Delegates to ShellViewTest's UI-thread runner, wrapping the runnable as a call that returns
	 * null.
	 */
	public static void ui(Runnable r) {
		ShellViewTest.ui(() -> {
			r.run();
			return null;
		});
	}

	/**
	 * Checks up to 200 times with a 100 ms sleep after each false, so about 20 seconds; the final
	 * check is repeated in the assertion, so a condition that never holds fails the test.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Searches only the top-level rows of the view's tree.
	 */
	static TreeItem item(String text) {
		return item(((TreeViewer) field(view, "treeViewer")).getTree().getItems(), text);
	}

	/**
	 * Needs an exact text match; the first match wins, and no match fails the test.
	 */
	static TreeItem item(TreeItem[] items, String text) {
		for (TreeItem i : items)
			if (i.getText().equals(text))
				return i;
		throw new AssertionError(text);
	}

	/**
	 * Appends a bar after each text, so rows X and Y give X|Y|.
	 */
	static String texts(TreeItem[] items) {
		String s = "";
		for (TreeItem i : items)
			s += i.getText() + "|";
		return s;
	}

	@Test
	public void showsLicenceStatus() throws Exception {
		String[] text = new String[1];
		// Reads the status link on the UI thread at each poll until its text mentions the licence.
		waitFor(() -> {
			ui(() -> text[0] = ((AtlasUI.StatusMessage) field(view, "statusMessage")).getSWTLink().getText());
			return text[0].contains("licence");
		});
	}

	@Test
	public void treeListsAttributesAndExplicitTags() {
		ui(() -> {
			// One top-level row for each selected element.
			assertEquals(2, ((TreeViewer) field(view, "treeViewer")).getTree().getItemCount());
			assertEquals("XCSG.ModelElement.name = A|visibility = public|Type|Class|", texts(item("A").getItems()));
			// every Method is a Function (and a Node), so those two tags are implicit on foo
			// the source row reads where foo is
			assertEquals("XCSG.ModelElement.name = foo|XCSG.ModelElement.sourceCorrespondence = /demo/A.java (offset 6, length 3)|Method|",
					texts(item("foo").getItems()));
		});
		// The implicit tags come from TagDetail rather than from the tree, in this order.
		assertEquals("[Node, Function]", TagDetail.getImplicitTags(foo).toString());
	}

	@Test
	public void ctrlCCopiesRowsAsIndentedText() {
		ui(() -> {
			Tree tree = item("A").getParent();
			// Selects A and every row under it, then sends Ctrl+C to the tree as a key-down event
			// with MOD1.
			tree.setSelection(item("A"));
			for (TreeItem row : item("A").getItems())
				tree.select(row);
			Event e = new Event();
			e.keyCode = 'c';
			e.stateMask = SWT.MOD1;
			tree.notifyListeners(SWT.KeyDown, e);
			Clipboard cb = new Clipboard(tree.getDisplay());
			// The copied text is the parent first, then each child on its own line after a tab,
			// with no trailing newline.
			assertEquals("A\n\tXCSG.ModelElement.name = A\n\tvisibility = public\n\tType\n\tClass",
					cb.getContents(TextTransfer.getInstance()));
			// The clipboard holds native resources and is disposed once it has been read.
			cb.dispose();
		});
	}

	@Test
	public void tagMenuOpensHierarchyWindowAndPage() throws Exception {
		AtlasGraphWindow[] w = new AtlasGraphWindow[1];
		ui(() -> {
			// Row 2 under foo is its Method tag, after the name and source rows.
			TreeItem method = item("foo").getItem(2);
			method.getParent().setSelection(method);
			Menu menu = method.getParent().getMenu();
			// The Show event lets the menu fill itself for the current selection; it must then
			// hold two items, and the first opens the hierarchy window.
			menu.notifyListeners(SWT.Show, new Event());
			assertEquals(2, menu.getItemCount());
			menu.getItem(0).notifyListeners(SWT.Selection, new Event());
			// The window opened by the menu item is read as the page's active part.
			w[0] = (AtlasGraphWindow) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		});
		GraphWindowTest.shown(w[0]);
		ui(() -> assertEquals("Method Hierarchy", w[0].getPartName()));
		AtlasAddressProvider ap = GraphWindowTest.summary(w[0]).getAtlasAddressProvider();
		// Hierarchy elements are addressed by XCSG-prefixed tag names, and edges are named
		// child>parent.
		Node m = new Node("XCSG.Method"), f = new Node("XCSG.Function"), n = new Node("XCSG.Node");
		assertTrue(ap.getNode(m) != null && ap.getNode(f) != null && ap.getNode(n) != null);
		assertNotNull(ap.getEdge(new Edge("XCSG.Method>Function", m, f)));
		assertNotNull(ap.getEdge(new Edge("XCSG.Function>Node", f, n)));
		// Only direct parents are linked, so Method has no edge straight to Node.
		assertNull(ap.getEdge(new Edge("XCSG.Method>Node", m, n)));

		TagDetail tag = TagDetail.getExplicitTags(foo).iterator().next();
		// The tag's wiki address is a file URI; the page read from it must have Method as its
		// heading and list Function.
		String page = new String(Files.readAllBytes(new File(new URI(tag.getWikiWebSite())).toPath()));
		assertTrue(page, page.contains("<h1>Method</h1>") && page.contains("<li>Function</li>"));
	}
}
