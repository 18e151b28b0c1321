// Stand-in for the graph drawing library (y.*): an edge realizer (how an edge looks).
package y.j;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * The look of an edge: colour, line type, arrows at both ends and a label at its middle. It is
 * drawn straight between the borders of its end nodes.
 */
public class sb implements Cloneable {
	private Color color = Color.BLACK;
	private jd stroke = jd.w;
	private f targetArrow = f.y, sourceArrow = f.y;
	private lf label = new lf();

	/** Sets the arrow at the target end. */
	public void ch(f arrow) {
		targetArrow = arrow;
	}

	/** Sets the arrow at the source end. */
	public void vg(f arrow) {
		sourceArrow = arrow;
	}

	/** Sets the colour. */
	public void ui(Color c) {
		color = c;
	}

	/** Sets the line type. */
	public void hi(jd s) {
		stroke = s;
	}

	/** Returns the label. */
	public lf bg() {
		return label;
	}

	sb copy() {
		try {
			sb c = (sb) clone();
			c.label = label.copy();
			return c;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The drawn line between the two node outlines (null if they overlap). */
	static Line2D line(Shape from, Shape to) {
		Point2D a = new Point2D.Double(from.getBounds2D().getCenterX(), from.getBounds2D().getCenterY());
		Point2D b = new Point2D.Double(to.getBounds2D().getCenterX(), to.getBounds2D().getCenterY());
		Point2D p = border(a, b, from), q = border(b, a, to);
		return p == null || q == null ? null : new Line2D.Double(p, q);
	}

	/** The point where the segment from inside (in the shape) towards outside leaves the shape. */
	private static Point2D border(Point2D inside, Point2D outside, Shape shape) {
		if (shape.contains(outside))
			return null;
		double lo = 0, hi = 1;
		for (int k = 0; k < 24; k++) {
			double mid = (lo + hi) / 2;
			if (shape.contains(inside.getX() + mid * (outside.getX() - inside.getX()),
					inside.getY() + mid * (outside.getY() - inside.getY())))
				lo = mid;
			else
				hi = mid;
		}
		return new Point2D.Double(inside.getX() + hi * (outside.getX() - inside.getX()),
				inside.getY() + hi * (outside.getY() - inside.getY()));
	}

	void paint(Graphics2D g, Line2D l, boolean selected) {
		g.setColor(color);
		g.setStroke(selected ? new jd(stroke.getLineWidth() + 2, jd.CAP_BUTT, jd.JOIN_MITER, 10f, null, 0f) : stroke);
		g.draw(l);
		g.setStroke(jd.w);
		if (targetArrow.drawn)
			arrow(g, l.getP1(), l.getP2());
		if (sourceArrow.drawn)
			arrow(g, l.getP2(), l.getP1());
		if (!label.text.isEmpty()) {
			double lw = label.fc(), lh = label.fb();
			label.paint(g, (l.getX1() + l.getX2() - lw) / 2, (l.getY1() + l.getY2() - lh) / 2, lw, lh);
		}
	}

	private static void arrow(Graphics2D g, Point2D from, Point2D tip) {
		double a = Math.atan2(tip.getY() - from.getY(), tip.getX() - from.getX());
		Path2D.Double head = new Path2D.Double();
		head.moveTo(tip.getX(), tip.getY());
		head.lineTo(tip.getX() - 10 * Math.cos(a - 0.4), tip.getY() - 10 * Math.sin(a - 0.4));
		head.lineTo(tip.getX() - 10 * Math.cos(a + 0.4), tip.getY() - 10 * Math.sin(a + 0.4));
		head.closePath();
		g.fill(head);
	}
}
