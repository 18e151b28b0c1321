package com.garravik.atlas.ui.views.elementDetailView.detailCategories;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.StyledString;

import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.log.Log;
import com.garravik.atlas.ui.Activator;
import com.garravik.atlas.ui.viewer.graph.XCSGHierarchyGraphUtil;

/**
 * A tag of a graph element. A tag is implicit on an element when another of its tags lies below
 * it in the tag hierarchy ({@link XCSGHierarchyGraphUtil}), explicit otherwise.
 */
public class TagDetail extends Detail {
	private final String tagName;
	private final boolean implicit;

	private TagDetail(GraphElement parent, String tagName, boolean implicit) {
		super(parent);
		this.tagName = tagName;
		this.implicit = implicit;
	}

	/** Returns the explicit tags of the element. */
	public static Collection<TagDetail> getExplicitTags(GraphElement ge) {
		return getTags(ge, false);
	}

	/** Returns the implicit tags of the element. */
	public static Collection<? extends Detail> getImplicitTags(GraphElement ge) {
		return getTags(ge, true);
	}

	private static Collection<TagDetail> getTags(GraphElement ge, boolean implicit) {
		List<TagDetail> rows = new ArrayList<TagDetail>();
		for (String tag : ge.tags()) {
			boolean implied = false;
			for (String other : ge.tags())
				implied |= XCSGHierarchyGraphUtil.isBelow(other, tag);
			if (implied == implicit)
				rows.add(new TagDetail(ge, tag, implicit));
		}
		return rows;
	}

	/** Returns the tag. */
	public String getTagName() {
		return tagName;
	}

	/**
	 * Returns the URL of the tag's page: the tag's place in the hierarchy of the loaded index, written
	 * to the bundle's state location.
	 */
	public String getWikiWebSite() {
		StringBuilder above = new StringBuilder(), below = new StringBuilder();
		for (String t : XCSGHierarchyGraphUtil.getTags()) {
			if (XCSGHierarchyGraphUtil.isBelow(tagName, t))
				above.append("<li>").append(escape(t)).append("</li>"); //$NON-NLS-1$ //$NON-NLS-2$
			if (XCSGHierarchyGraphUtil.isBelow(t, tagName))
				below.append("<li>").append(escape(t)).append("</li>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String name = escape(tagName);
		String html = "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1><p>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ XCSGHierarchyGraphUtil.count(tagName) + " elements</p><h2>Above</h2><ul>" + above //$NON-NLS-1$
				+ "</ul><h2>Below</h2><ul>" + below + "</ul></body></html>"; //$NON-NLS-1$ //$NON-NLS-2$
		File page = Activator.getDefault().getStateLocation().append("xcsg") //$NON-NLS-1$
				.append(tagName.replaceAll("[^\\w.-]", "_") + ".html").toFile(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		try {
			page.getParentFile().mkdirs();
			Files.write(page.toPath(), html.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			Log.error("Cannot write " + page, e); //$NON-NLS-1$
		}
		return page.toURI().toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	@Override
	public void updateStyledString(StyledString string) {
		string.append(tagName, implicit ? StyledString.QUALIFIER_STYLER : null);
	}

	/** Returns the tag. */
	@Override
	public String toString() {
		return tagName;
	}
}
