// Stand-in for the graph drawing library (y.*): the group node realizer.
package y.j.b;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import y.j.ec;
import y.j.vc;

/**
 * The look of a group or folder node: a filled box with a header strip holding the label. The
 * header and the frame are the border that folds or unfolds the group on a click.
 */
public class l extends ec {
	private static final double FRAME = 6;

	/** Sets whether the group draws its label; groups always draw it here. */
	public void tp(boolean b) {
	}

	/** Sets whether the group can be resized by hand; there is no resizing by hand here. */
	public void kq(boolean b) {
	}

	/** Sets whether the label is drawn upright only; labels are always upright here. */
	public void pf(boolean b) {
	}

	/** Returns the border test of this realizer: {@code wp().od().if_(x, y)}. */
	public Border wp() {
		return new Border();
	}

	@Override
	protected void paint(Graphics2D g) {
		Rectangle2D.Double box = new Rectangle2D.Double(x, y, w, h);
		g.setColor(fill);
		g.fill(box);
		ec().paint(g, x, y, w - 16, Math.min(h, vc.header(l.this)));
		g.setColor(line);
		g.setStroke(stroke);
		g.draw(box);
	}

	/** The border of a group: the header and the frame around its inside. */
	public class Border {
		/** Returns this border. */
		public Border od() {
			return this;
		}

		/** Returns whether the world point lies on the border. */
		public boolean if_(double px, double py) {
			Rectangle2D.Double inside = new Rectangle2D.Double(x + FRAME, y + vc.header(l.this), w - 2 * FRAME, h - vc.header(l.this) - FRAME);
			return new Rectangle2D.Double(x, y, w, h).contains(px, py) && !inside.contains(px, py);
		}
	}
}
