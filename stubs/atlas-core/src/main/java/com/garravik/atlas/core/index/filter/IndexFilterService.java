// Stand-in for the analysis engine's mapping filters (com.garravik.atlas.core.index.filter): kept in the instance preferences.
package com.garravik.atlas.core.index.filter;

import com.garravik.atlas.core.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * The exclude and include filters of mapping and whether each list is used, kept in the instance preferences of
 * com.garravik.atlas.core (node "filters").
 */
public final class IndexFilterService {
	private static final IndexFilterService INSTANCE = new IndexFilterService();

	private IndexFilterService() {
	}

	/** @return the service */
	public static IndexFilterService getInstance() {
		return INSTANCE;
	}

	private static Preferences node() {
		return InstanceScope.INSTANCE.getNode("com.garravik.atlas.core").node("filters");
	}

	/** @return a new list of the saved exclude filters */
	public List<IndexFilter> getExFilters() {
		return read("ex");
	}

	/** @return a new list of the saved include filters */
	public List<IndexFilter> getInFilters() {
		return read("in");
	}

	/** @return whether the exclude filters are used */
	public boolean isUsingEx() {
		return node().getBoolean("useEx", false);
	}

	/** @return whether the include filters are used */
	public boolean isUsingIn() {
		return node().getBoolean("useIn", false);
	}

	/**
	 * Saves the filters and whether each list is used.
	 *
	 * @return whether they were saved
	 */
	public synchronized boolean setFilters(List<IndexFilter> ex, List<IndexFilter> in, boolean useEx, boolean useIn) {
		try {
			Preferences node = node();
			node.putBoolean("useEx", useEx);
			node.putBoolean("useIn", useIn);
			write(node, "ex", ex);
			write(node, "in", in);
			node.flush();
			return true;
		} catch (BackingStoreException e) {
			Log.error("Cannot save the mapping filters", e);
			return false;
		}
	}

	private static void write(Preferences node, String name, List<IndexFilter> filters) throws BackingStoreException {
		node.node(name).removeNode();
		Preferences list = node.node(name);
		for (int i = 0; i < filters.size(); i++) {
			IndexFilter f = filters.get(i);
			Preferences p = list.node(Integer.toString(i));
			p.put("text", f.getDisplayText());
			p.put("pattern", f.getPattern().pattern());
			p.putInt("flags", f.getPattern().flags());
			p.putBoolean("regex", f.isRegex());
			p.putBoolean("caseSensitive", f.isCaseSensitive());
		}
	}

	private static synchronized List<IndexFilter> read(String name) {
		List<IndexFilter> result = new ArrayList<IndexFilter>();
		Preferences list = node().node(name);
		for (int i = 0; ; i++) {
			try {
				if (!list.nodeExists(Integer.toString(i))) {
					return result;
				}
			} catch (BackingStoreException e) {
				Log.error("Cannot read the mapping filters", e);
				return result;
			}
			Preferences p = list.node(Integer.toString(i));
			result.add(new IndexFilter(Pattern.compile(p.get("pattern", ""), p.getInt("flags", 0)), p.get("text", ""),
					p.getBoolean("regex", false), p.getBoolean("caseSensitive", false)));
		}
	}
}
