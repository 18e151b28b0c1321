// Stand-in for the graph drawing library (y.*): the background renderer of a view.
package y.j;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;

/**
 * Paints the background of a view: a colour and, when set, an image centred in the view.
 */
public class zf {
	private final v view;
	private Color color = Color.WHITE;
	private volatile Image image;

	/** Creates the renderer for the view. */
	public zf(v view) {
		this.view = view;
	}

	/** Sets the drawing mode; the stand-in always fills the whole view with the colour. */
	public void c(byte mode) {
	}

	/** Sets the background colour. */
	public void f(Color c) {
		color = c;
	}

	/** Sets the image drawn centred over the colour (null for none) and repaints the view. */
	public void setImage(Image i) {
		image = i;
		view.repaint();
	}

	void paint(Graphics2D g, int w, int h) {
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		Image i = image;
		if (i != null)
			g.drawImage(i, (w - i.getWidth(null)) / 2, (h - i.getHeight(null)) / 2, null);
	}
}
