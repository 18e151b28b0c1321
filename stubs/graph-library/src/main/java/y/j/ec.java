// Stand-in for the graph drawing library (y.*): a node realizer (how a node looks and where it is).
package y.j;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * The look of a node (fill, border colour and line type, label) and its bounds.
 */
public abstract class ec implements Cloneable {
	protected double x, y, w = 30, h = 30;
	protected Color fill = Color.LIGHT_GRAY, line = Color.BLACK;
	protected jd stroke = jd.w;
	protected lf label = new lf();

	/** Returns a copy (with its own label). */
	public ec q() {
		try {
			ec c = (ec) clone();
			c.label = label.copy();
			return c;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets the fill colour. */
	public void n(Color c) {
		fill = c;
	}

	/** Returns the fill colour. */
	public Color cc() {
		return fill;
	}

	/** Sets the border colour. */
	public void uc(Color c) {
		line = c;
	}

	/** Sets the border line type. */
	public void lc(jd s) {
		stroke = s;
	}

	/** Returns the (first) label. */
	public lf ec() {
		return label;
	}

	/** Sets the label text. */
	public void xb(String text) {
		ec().db(text);
	}

	/** Returns the label text. */
	public String sc() {
		return ec().getText();
	}

	/** Sets the width. */
	public void yd(double width) {
		setFrame(x, y, width, h);
	}

	/** Sets the height. */
	public void fd(double height) {
		setFrame(x, y, w, height);
	}

	protected void setFrame(double x, double y, double w, double h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	/** The outline of the node. */
	protected Shape shape() {
		return new Rectangle2D.Double(x, y, w, h);
	}

	/** Draws the node with its label. */
	protected void paint(Graphics2D g) {
		Shape s = shape();
		g.setColor(fill);
		g.fill(s);
		g.setColor(line);
		g.setStroke(stroke);
		g.draw(s);
		ec().paint(g, x, y, w, h);
	}
}
