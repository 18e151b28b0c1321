// Stand-in for the analysis engine's markup (com.garravik.atlas.core.markup): the markup of a highlighter.
package com.garravik.atlas.core.markup;

import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.highlight.Highlighter;

import java.awt.Color;

/**
 * Markup that draws what a {@link Highlighter} highlights: its colour as a node's background or an edge's colour.
 */
public class MarkupFromH implements IMarkup {
	private final Highlighter highlighter;

	/** Creates the markup of the highlighter. */
	public MarkupFromH(Highlighter highlighter) {
		this.highlighter = highlighter;
	}

	@Override
	public PropertySet get(GraphElement element) {
		Color c = highlighter.getColor(element);
		if (c == null) {
			return null;
		}
		PropertySet p = new PropertySet();
		p.set(element.getNode(GraphElement.EdgeDirection.FROM) == null ? MarkupProperty.NODE_BACKGROUND_COLOR
				: MarkupProperty.EDGE_COLOR, c);
		return p;
	}
}
