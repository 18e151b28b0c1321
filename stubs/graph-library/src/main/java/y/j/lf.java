// Stand-in for the graph drawing library (y.*): a label.
package y.j;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

/**
 * A label: text (lines split at '\n'), icon left of the text, text and background colours, font
 * size and insets. Its size is measured with the font's metrics.
 */
public class lf implements Cloneable {
	private static final Graphics2D MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
	private static final int ICON_GAP = 3;

	String text = "";
	Icon icon;
	Color textColor = Color.BLACK, background;
	Font font = new Font(Font.DIALOG, Font.PLAIN, 12);
	Insets insets = new Insets(0, 0, 0, 0);

	/** Sets the background colour (null for none). */
	public void tc(Color c) {
		background = c;
	}

	/** Returns the background colour. */
	public Color b() {
		return background;
	}

	/** Sets the text colour. */
	public void zc(Color c) {
		textColor = c;
	}

	/** Sets the font size. */
	public void mc(int size) {
		font = font.deriveFont((float) size);
	}

	/** Sets the placement on the node; labels are placed centred (groups: in the header) here. */
	public void u(byte placement) {
	}

	/** Sets the placement model; labels are placed centred (groups: in the header) here. */
	public void ob(byte model) {
	}

	/** Sets the alignment of lines; lines are centred here. */
	public void w(byte alignment) {
	}

	/** Sets the insets around text and icon. */
	public void kc(Insets i) {
		insets = i;
	}

	/** Sets the text. */
	public void db(String t) {
		text = t == null ? "" : t;
	}

	/** Returns the text. */
	public String getText() {
		return text;
	}

	/** Sets the icon (null for none). */
	public void zb(Icon i) {
		icon = i;
	}

	/** Returns the icon. */
	public Icon rc() {
		return icon;
	}

	/** Returns the width: widest line, icon and insets. */
	public double fc() {
		FontMetrics fm = MEASURE.getFontMetrics(font);
		int w = 0;
		for (String line : lines())
			w = Math.max(w, fm.stringWidth(line));
		if (icon != null)
			w += icon.getIconWidth() + (text.isEmpty() ? 0 : ICON_GAP);
		return w + insets.left + insets.right;
	}

	/** Returns the height: the lines or the icon, whichever is higher, and insets. */
	public double fb() {
		int h = text.isEmpty() ? 0 : MEASURE.getFontMetrics(font).getHeight() * lines().length;
		if (icon != null)
			h = Math.max(h, icon.getIconHeight());
		return h + insets.top + insets.bottom;
	}

	String[] lines() {
		return text.split("\n", -1);
	}

	/** Draws the label into the box (x, y, w, h): background, icon, then centred lines. */
	public void paint(Graphics2D g, double x, double y, double w, double h) {
		if (background != null && background.getAlpha() > 0) {
			g.setColor(background);
			g.fill(new java.awt.geom.Rectangle2D.Double(x, y, w, h));
		}
		double lw = fc(), lh = fb();
		double left = x + (w - lw) / 2 + insets.left, top = y + (h - lh) / 2 + insets.top;
		double inner = lh - insets.top - insets.bottom;
		if (icon != null) {
			icon.paintIcon(null, g, (int) left, (int) (top + (inner - icon.getIconHeight()) / 2));
			left += icon.getIconWidth() + ICON_GAP;
		}
		g.setFont(font);
		g.setColor(textColor);
		FontMetrics fm = g.getFontMetrics();
		String[] lines = lines();
		double lineTop = top + (inner - fm.getHeight() * lines.length) / 2;
		double textW = lw - insets.left - insets.right - (icon == null ? 0 : icon.getIconWidth() + ICON_GAP);
		for (String line : lines) {
			g.drawString(line, (float) (left + (textW - fm.stringWidth(line)) / 2), (float) (lineTop + fm.getAscent()));
			lineTop += fm.getHeight();
		}
	}

	lf copy() {
		try {
			return (lf) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
