package com.garravik.atlas.ui.views.selectionDetailView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.garravik.atlas.ui.scripts.selections.AtlasSmartViewScript;
import com.garravik.atlas.ui.scripts.selections.CallSmartViewScript;
import com.garravik.atlas.ui.scripts.selections.TypeHierarchySmartViewScript;

/**
 * The registry of Smart View scripts: the built-in ones and the custom ones loaded from a toolbox project.
 * A script is known by the name of its class (its id); each view gets its own instance of each script, so
 * the same view always gets the same instance. An unknown id or title gives the default script.
 */
public class SelectionScripts {

	/** The built-in scripts; the first is the default. */
	private static final List<Class<? extends AtlasSmartViewScript>> BUILT_IN = List.of(CallSmartViewScript.class,
			TypeHierarchySmartViewScript.class);

	private static final List<AtlasSmartViewScript> customized = new ArrayList<AtlasSmartViewScript>();

	private static final Map<SelectionDetailView, Map<String, AtlasSmartViewScript>> instances = new WeakHashMap<SelectionDetailView, Map<String, AtlasSmartViewScript>>();

	/** Forgets the custom scripts. */
	public static synchronized void clearCustomizedScripts() {
		customized.clear();
	}

	/** Adds a custom script; views get their own instances of its class. */
	public static synchronized void addCustomizedScript(AtlasSmartViewScript script) {
		customized.add(script);
	}

	/** Returns the titles of all scripts, built-in first. */
	public static synchronized String[] getAllScriptTitles() {
		List<String> titles = new ArrayList<String>();
		for (AtlasSmartViewScript script : all())
			titles.add(script.getTitle());
		return titles.toArray(new String[titles.size()]);
	}

	/** Returns the id of a script (null for null). */
	public static String getScriptId(AtlasSmartViewScript script) {
		return script == null ? null : script.getClass().getName();
	}

	/** Returns the view's instance of the script with the id, or of the default script. */
	public static synchronized AtlasSmartViewScript getScriptForId(String id, SelectionDetailView view) {
		for (AtlasSmartViewScript script : all())
			if (getScriptId(script).equals(id))
				return instanceFor(script, view);
		return instanceFor(all().get(0), view);
	}

	/** Returns the view's instance of the script with the title, or of the default script. */
	public static synchronized AtlasSmartViewScript getScriptForTitle(String title, SelectionDetailView view) {
		for (AtlasSmartViewScript script : all())
			if (script.getTitle().equals(title))
				return instanceFor(script, view);
		return instanceFor(all().get(0), view);
	}

	/** Forgets the view's script instances. */
	public static synchronized void removeSmartViewScripts(SelectionDetailView view) {
		instances.remove(view);
	}

	/** Returns one instance of every built-in and custom script. */
	private static List<AtlasSmartViewScript> all() {
		List<AtlasSmartViewScript> all = new ArrayList<AtlasSmartViewScript>();
		for (Class<? extends AtlasSmartViewScript> type : BUILT_IN)
			all.add(instanceFor(type, null));
		all.addAll(customized);
		return all;
	}

	private static AtlasSmartViewScript instanceFor(AtlasSmartViewScript script, SelectionDetailView view) {
		return instanceFor(script.getClass(), view);
	}

	/** Returns the view's instance of the class, made on first use; a null view shares one instance. */
	private static AtlasSmartViewScript instanceFor(Class<? extends AtlasSmartViewScript> type, SelectionDetailView view) {
		Map<String, AtlasSmartViewScript> scripts = instances.computeIfAbsent(view, v -> new HashMap<String, AtlasSmartViewScript>());
		return scripts.computeIfAbsent(type.getName(), name -> {
			try {
				return type.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
