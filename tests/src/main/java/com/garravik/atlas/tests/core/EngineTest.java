package com.garravik.atlas.tests.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.indexing.IIndexStatusChangeListener;
import com.garravik.atlas.core.indexing.IndexStatus;
import com.garravik.atlas.core.indexing.IndexStatusUtil;
import com.garravik.atlas.core.indexing.IndexingUtil;
import com.garravik.atlas.core.licensing.AtlasLicenseException;
import com.garravik.atlas.core.query.Attr.Edge;
import com.garravik.atlas.core.query.Q;
import com.garravik.atlas.core.script.Common;
import com.garravik.atlas.core.script.CommonQueries;
import com.garravik.atlas.core.xcsg.XCSG;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The engine stand-in: loads a saved index, runs the queries of the shell's help text, and refuses mapping.
 */
public class EngineTest {

	private static final String INDEX = String.join("\n",
			"# package p with types A (foo) and B (bar, baz); baz calls bar, bar calls foo",
			"node p Package name=p",
			"node A Type,Class name=A",
			"node B Type,Class name=B",
			"node foo Method name=foo",
			"node bar Method name=bar",
			"node baz Method name=baz",
			"edge c1 p A Contains", "edge c2 p B Contains", "edge c3 A foo Contains",
			"edge c4 B bar Contains", "edge c5 B baz Contains",
			"edge k1 bar foo Call", "edge k2 baz bar Call");

	private static Set<String> names(Q q) {
		Set<String> names = new TreeSet<String>();
		for (GraphElement ge : q.eval().nodes()) {
			names.add((String) ge.getAttr(XCSG.name));
		}
		return names;
	}

	@Test
	public void loadsIndexRunsHelpQueriesAndRefusesMapping() throws Exception {
		File file = IndexingUtil.getIndexFile();
		byte[] saved = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		List<IndexStatus> heard = new ArrayList<IndexStatus>();
		IIndexStatusChangeListener listener = (oldStatus, newStatus) -> heard.add(newStatus);
		IndexStatusUtil.addIndexStatusChangeListener(listener);
		try {
			Files.write(file.toPath(), INDEX.getBytes("UTF-8"));
			assertTrue(IndexingUtil.headlessLoad());
			assertEquals(IndexStatus.READY, IndexStatusUtil.getIndexStatus());
			assertEquals(List.of(IndexStatus.MODIFYING, IndexStatus.READY), heard);

			Q u = Common.universe();
			assertEquals(6, u.eval().nodes().size());
			assertEquals(7, u.eval().edges().size());
			Q f = u.methods("foo");
			assertEquals(Set.of("foo"), names(f));
			Q g = Common.edges(Edge.CALL).reverse(f);
			assertEquals(Set.of("foo", "bar", "baz"), names(g));
			assertEquals(2, g.eval().edges().size());
			assertEquals(Set.of("foo", "bar", "baz"), names(f.union(g)));
			assertEquals(Set.of("bar"), names(CommonQueries.methodSelect("p", "B", "bar")));
			assertEquals(Set.of("A", "foo", "p"), names(f.containers()));
		} finally {
			IndexStatusUtil.removeIndexStatusChangeListener(listener);
			if (saved != null) {
				Files.write(file.toPath(), saved);
			} else {
				file.delete();
			}
		}
		try {
			IndexingUtil.indexWorkspace(true);
			fail("mapping must be refused");
		} catch (AtlasLicenseException expected) {
			// the licence check stays in force
		}
	}
}
