// Stand-in for the analysis engine's markup (com.garravik.atlas.core.markup): the property keys and their value kinds.
package com.garravik.atlas.core.markup;

/**
 * Keys of drawing properties. Colours are java.awt.Color, weights Integer, texts String, the icon a javax.swing.Icon.
 */
public enum MarkupProperty {
	NODE_BACKGROUND_COLOR, NODE_GROUP_COLOR, NODE_BORDER_COLOR, NODE_BORDER_STYLE, NODE_BORDER_WEIGHT, NODE_SHADOW_COLOR,
	NODE_SHAPE, NODE_ICON, LABEL_TEXT, LABEL_TEXT_COLOR, EDGE_COLOR, EDGE_STYLE, EDGE_WEIGHT, EDGE_LAYOUT_DIRECTION;

	/** Line styles (values of NODE_BORDER_STYLE and EDGE_STYLE). */
	public enum LineStyle { SOLID, DASHED, DOTTED }

	/** Directions in which an edge is laid out (values of EDGE_LAYOUT_DIRECTION). */
	public enum LayoutDirection { TOP_TO_BOTTOM, BOTTOM_TO_TOP }

	/** Node shapes (values of NODE_SHAPE). */
	public enum NodeShape { RECTANGLE, ROUNDED_RECTANGLE, ELLIPSE }
}
