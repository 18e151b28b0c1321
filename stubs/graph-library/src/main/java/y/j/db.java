// Stand-in for the graph drawing library (y.*): the shape node realizer.
package y.j;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * A node drawn as a shape: 0 rectangle, 1 rounded rectangle, 2 ellipse, 4 hexagon, 7 octagon,
 * 8 diamond (other codes: rectangle), with an optional shadow offset by (fe, qe).
 */
public class db extends ec {
	private byte shape = 1, shadowX, shadowY;
	private Color shadow;

	/** Returns the shape code. */
	public byte ke() {
		return shape;
	}

	/** Sets the shape code. */
	public void ue(byte code) {
		shape = code;
	}

	/** Sets the horizontal shadow offset. */
	public void fe(byte offset) {
		shadowX = offset;
	}

	/** Sets the vertical shadow offset. */
	public void qe(byte offset) {
		shadowY = offset;
	}

	/** Sets the shadow colour (null for no shadow). */
	public void se(Color c) {
		shadow = c;
	}

	@Override
	protected Shape shape() {
		switch (shape) {
		case 1:
			return new RoundRectangle2D.Double(x, y, w, h, 10, 10);
		case 2:
			return new Ellipse2D.Double(x, y, w, h);
		case 4:
			return polygon(0, .5, .25, 0, .75, 0, 1, .5, .75, 1, .25, 1);
		case 7:
			return polygon(.3, 0, .7, 0, 1, .3, 1, .7, .7, 1, .3, 1, 0, .7, 0, .3);
		case 8:
			return polygon(.5, 0, 1, .5, .5, 1, 0, .5);
		default:
			return new Rectangle2D.Double(x, y, w, h);
		}
	}

	private Shape polygon(double... p) {
		Path2D.Double path = new Path2D.Double();
		path.moveTo(x + p[0] * w, y + p[1] * h);
		for (int k = 2; k < p.length; k += 2)
			path.lineTo(x + p[k] * w, y + p[k + 1] * h);
		path.closePath();
		return path;
	}

	@Override
	protected void paint(Graphics2D g) {
		if (shadow != null && (shadowX != 0 || shadowY != 0)) {
			g.setColor(shadow);
			g.fill(AffineTransform.getTranslateInstance(shadowX, shadowY).createTransformedShape(shape()));
		}
		super.paint(g);
	}
}
