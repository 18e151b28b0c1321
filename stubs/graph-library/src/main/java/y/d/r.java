// Stand-in for the graph drawing library (y.*): a rectangle.
package y.d;

import java.awt.geom.Rectangle2D;

/**
 * A rectangle with its width (df) and height (ef).
 */
public class r extends Rectangle2D.Double {
	private static final long serialVersionUID = 1L;

	/** Creates the rectangle. */
	public r(double x, double y, double w, double h) {
		super(x, y, w, h);
	}

	/** Returns the width. */
	public double df() {
		return width;
	}

	/** Returns the height. */
	public double ef() {
		return height;
	}
}
