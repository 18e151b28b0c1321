// Stand-in for the analysis engine's markup (com.garravik.atlas.core.markup): how elements are drawn.
package com.garravik.atlas.core.markup;

import com.garravik.atlas.core.db.graph.GraphElement;

/**
 * Gives the drawing properties of graph elements.
 */
public interface IMarkup {

	/** @return the properties of the element, or null if it has none */
	PropertySet get(GraphElement element);
}
