package com.garravik.atlas.ui.internal.style;

import java.awt.BasicStroke;

import com.garravik.atlas.core.markup.MarkupProperty.LineStyle;

import y.j.jd;

/**
 * Maps the markup's line styles and widths to the graph library's line types.
 */
public class LineStyles {

	/** Returns the line type drawing the style with the width (at least 1). */
	public static jd toLineType(LineStyle style, int width) {
		float w = Math.max(1, width);
		float[] dash = style == LineStyle.DASHED ? new float[] { 6 * w, 4 * w }
				: style == LineStyle.DOTTED ? new float[] { w, 3 * w } : null;
		return new jd(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);
	}
}
