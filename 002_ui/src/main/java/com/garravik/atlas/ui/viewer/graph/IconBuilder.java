package com.garravik.atlas.ui.viewer.graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.xcsg.XCSG;

/**
 * Builds the small icon shown in front of a node's label: a coloured disc with a letter for the
 * kind of program element (package, interface, class, method, variable).
 */
public class IconBuilder {

	/** Returns the icon for the element's kind, or null when it has none. */
	public static Icon getIcon(GraphElement ge) {
		if (ge == null)
			return null;
		if (ge.taggedWith(XCSG.Package))
			return new KindIcon('P', new Color(176, 120, 48));
		if (ge.taggedWith(XCSG.Java.Interface))
			return new KindIcon('I', new Color(128, 80, 176));
		if (ge.taggedWith(XCSG.Type))
			return new KindIcon('C', new Color(48, 144, 72));
		if (ge.taggedWith(XCSG.Function))
			return new KindIcon('M', new Color(40, 96, 200));
		if (ge.taggedWith(XCSG.Variable))
			return new KindIcon('F', new Color(32, 160, 176));
		return null;
	}

	private static class KindIcon implements Icon {
		private final char letter;
		private final Color color;

		KindIcon(char letter, Color color) {
			this.letter = letter;
			this.color = color;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(color);
			g2.fillOval(x, y, 14, 14);
			g2.setColor(Color.WHITE);
			g2.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 10));
			int w = g2.getFontMetrics().charWidth(letter);
			g2.drawString(String.valueOf(letter), x + 7 - w / 2, y + 11);
			g2.dispose();
		}

		@Override
		public int getIconWidth() {
			return 16;
		}

		@Override
		public int getIconHeight() {
			return 16;
		}
	}
}
