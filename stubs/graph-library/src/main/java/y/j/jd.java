// Stand-in for the graph drawing library (y.*): a line type.
package y.j;

import java.awt.BasicStroke;

/**
 * A line type: width, caps, joins and dashes of node borders and edges.
 */
public class jd extends BasicStroke {
	/** A plain solid line one unit wide. */
	public static final jd w = new jd(1f, CAP_BUTT, JOIN_MITER, 10f, null, 0f);

	/** Creates the line type, as {@link BasicStroke#BasicStroke(float, int, int, float, float[], float)}. */
	public jd(float width, int cap, int join, float miterLimit, float[] dash, float dashPhase) {
		super(width, cap, join, miterLimit, dash, dashPhase);
	}
}
