// Stand-in for the analysis engine's markup (com.garravik.atlas.core.markup): several markups in one.
package com.garravik.atlas.core.markup;

import com.garravik.atlas.core.db.graph.GraphElement;

import java.util.List;

/**
 * The markups of a list together; for a property set by several, the later in the list wins.
 */
public class UnionMarkup implements IMarkup {
	private final List<IMarkup> markups;

	/** Creates the union of the markups. */
	public UnionMarkup(List<IMarkup> markups) {
		this.markups = markups;
	}

	@Override
	public PropertySet get(GraphElement element) {
		PropertySet result = null;
		for (IMarkup m : markups) {
			PropertySet p = m.get(element);
			if (p != null) {
				if (result == null) {
					result = new PropertySet();
				}
				result.putAll(p);
			}
		}
		return result;
	}
}
