package com.garravik.atlas.ui.internal.markup;

import java.util.HashMap;
import java.util.Map;

import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.markup.IMarkup;
import com.garravik.atlas.core.markup.PropertySet;

/**
 * Converts a caller's markup into a fixed markup for the shown graph: the properties of the
 * graph's elements are read once, so later changes to the caller's markup do not show through.
 */
public class MarkupConverter {

	/** Returns the markup's properties for the graph's nodes and edges, read now. */
	public static IMarkup convert(IMarkup markup, Graph graph) {
		Map<GraphElement, PropertySet> properties = new HashMap<>();
		if (markup != null) {
			for (GraphElement ge : graph.nodes())
				put(properties, markup, ge);
			for (GraphElement ge : graph.edges())
				put(properties, markup, ge);
		}
		return properties::get;
	}

	private static void put(Map<GraphElement, PropertySet> properties, IMarkup markup, GraphElement ge) {
		PropertySet p = markup.get(ge);
		if (p != null)
			properties.put(ge, p);
	}
}
