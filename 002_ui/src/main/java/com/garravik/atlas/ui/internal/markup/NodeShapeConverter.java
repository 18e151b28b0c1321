package com.garravik.atlas.ui.internal.markup;

import com.garravik.atlas.core.markup.MarkupProperty.NodeShape;

/**
 * Maps the markup's node shapes to the graph library's shape codes (0 rectangle, 1 rounded
 * rectangle, 2 ellipse).
 */
public class NodeShapeConverter {

	/** Returns the shape code for the markup shape. */
	public static byte toShapeType(NodeShape shape) {
		switch (shape) {
		case RECTANGLE:
			return 0;
		case ELLIPSE:
			return 2;
		default:
			return 1;
		}
	}
}
