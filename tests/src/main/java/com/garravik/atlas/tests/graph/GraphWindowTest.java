package com.garravik.atlas.tests.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.junit.BeforeClass;
import org.junit.Test;

import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.db.graph.SavedIndex;
import com.garravik.atlas.core.markup.Markup;
import com.garravik.atlas.core.query.Attr;
import com.garravik.atlas.core.query.Q;
import com.garravik.atlas.core.script.Common;
import com.garravik.atlas.core.xcsg.XCSG;
import com.garravik.atlas.ui.shell.lib.ShellCommon;
import com.garravik.atlas.ui.viewer.graph.AtlasAddressProvider;
import com.garravik.atlas.ui.viewer.graph.AtlasGraphWindow;
import com.garravik.atlas.ui.viewer.graph.DisplayUtil;
import com.garravik.atlas.ui.viewer.graph.SaveUtil;

/**
 * Graph windows: show(q) draws q's nodes with their declaring containers as groups and the edges
 * between them, titled by the name; save(q, file) writes the file.
 */
public class GraphWindowTest {

	@BeforeClass
	public static void loadIndex() throws Exception {
		String contains = XCSG.Contains + "," + Attr.Edge.DECLARES;
		File index = File.createTempFile("graph-window", ".txt");
		Files.write(index.toPath(), Arrays.asList(
				"node p " + XCSG.Node + "," + XCSG.Package + " name=pkg",
				"node A " + XCSG.Node + "," + XCSG.Type + "," + XCSG.Java.Class + " name=A",
				"node foo " + XCSG.Node + "," + XCSG.Function + " name=foo",
				"node bar " + XCSG.Node + "," + XCSG.Function + " name=bar",
				"edge c1 p A " + contains, "edge c2 A foo " + contains, "edge c3 A bar " + contains,
				"edge call foo bar " + XCSG.Edge + "," + Attr.Edge.CALL));
		SavedIndex.load(index);
	}

	static Q functions() {
		// the functions and the call between them
		return Common.universe().nodesTaggedWithAny(XCSG.Function).induce(Common.edges(Attr.Edge.CALL));
	}

	static GraphElement named(String name) {
		for (GraphElement n : Graph.U.nodes())
			if (name.equals(n.getAttr(XCSG.name)))
				return n;
		throw new AssertionError(name);
	}

	static AtlasGraphWindow activeGraphWindow() {
		IViewPart[] part = new IViewPart[1];
		Display.getDefault().syncExec(() -> part[0] = (IViewPart) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().getActivePart());
		assertTrue(part[0] instanceof AtlasGraphWindow);
		return (AtlasGraphWindow) part[0];
	}

	static AtlasGraphWindow shown(AtlasGraphWindow w) throws InterruptedException {
		w.getDisplayJob().join();
		return w;
	}

	@Test
	public void showDrawsNodesGroupsAndEdges() throws Exception {
		AtlasGraphWindow w = shown(DisplayUtil.displayGraph(new Markup(),
				Common.extend(functions(), Attr.Edge.DECLARES).eval(), "Functions"));
		AtlasAddressProvider ap = w.getSummaryView().getAtlasAddressProvider();
		for (String name : new String[] { "pkg", "A", "foo", "bar" })
			assertNotNull(name, ap.getNode(named(name)));
		assertEquals(1, Graph.U.edges().tagged(Attr.Edge.CALL).size());
		assertNotNull(ap.getEdge(Graph.U.edges().tagged(Attr.Edge.CALL).getFirst()));
		assertEquals("Functions", ui(w::getPartName));
	}

	@Test
	public void shellShowOpensTitledWindowWithContainers() throws Exception {
		ShellCommon.show(functions(), "Shell graph");
		AtlasGraphWindow w = shown(activeGraphWindow());
		assertEquals("Shell graph", ui(w::getPartName));
		assertNotNull(w.getSummaryView().getAtlasAddressProvider().getNode(named("A")));
	}

	@Test
	public void saveWritesGraphFileAndImage() throws Exception {
		File graphml = File.createTempFile("saved", ".graphml");
		Job job = ShellCommon.save(functions(), graphml);
		job.join();
		assertTrue(job.getResult().isOK());
		String text = new String(Files.readAllBytes(graphml.toPath()));
		assertTrue(text, text.contains("foo") && text.contains("bar") && text.contains("A"));

		File png = File.createTempFile("saved", ".png");
		Job image = SaveUtil.saveGraph(png, functions().eval(), new Markup());
		image.join();
		assertTrue(image.getResult().isOK());
		assertNotNull(ImageIO.read(png));
	}

	static String ui(java.util.function.Supplier<String> s) {
		String[] r = new String[1];
		Display.getDefault().syncExec(() -> r[0] = s.get());
		return r[0];
	}
}
