package com.garravik.atlas.ui.viewer.graph;

import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.log.Log;
import com.garravik.atlas.core.markup.MarkupProperty;
import com.garravik.atlas.core.xcsg.XCSG;
import com.garravik.atlas.ui.internal.style.LineStyles;

import java.awt.Color;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Icon;

import org.eclipse.albireo.core.annotations.AwtThread;

import y.b.i;
import y.b.z;
import y.h.d.d;
import y.h.rb;
import y.i.h;
import y.i.r;
import y.j.b.b;
import y.j.b.l;
import y.j.b.t;
import y.j.db;
import y.j.ec;
import y.j.f;
import y.j.gc;
import y.j.jd;
import y.j.lf;
import y.j.s;
import y.j.vc;

/**
 * Base class for manipulation of yEd graph elements.
 *
 */
public abstract class YedGraphBase {

	// Ratio used when wrapping long labels
	private static final double LABEL_RATIO = 1.3;
	// Various scale factors
	private static final double SCALE_FACTOR = 2.0;
	private static final double MIN_WIDTH = 20.0;
	private static final double MIN_HEIGHT = 30.0;

	@AwtThread
	protected final vc graph;
	@AwtThread
	protected final b hm;
	@AwtThread
	protected db defaultRealizer = new db();
	@AwtThread
	protected HashMap<String, ec> otherRealizers = new HashMap<String, ec>();

	public static final char[] DELIMS = { '.', ' ' };

	/**
	 * delimiter is the character that followed text in the source string, or null for the last
	 * token.
	 */
	private static class Token {
		public final String text;
		public final Character delimiter;

		public Token(String s, Character delimiter) {
			this.text = s;
			this.delimiter = delimiter;
		}
	}

	/**
	 * Creates a new base YEdGraph.
	 */
	@AwtThread
	public YedGraphBase() {
		this.graph = new vc();
		this.hm = new b(graph);
	}

	@AwtThread
	protected void configureDefaultNodeRealizers() {
		t hierarchicRealizers = (t) hm.rb();

		// Setup default node realizer
		l dgr = new l();
		dgr.tp(true);
		dgr.kq(false);
		dgr.n(new Color(192, 222, 239, 132));
		dgr.uc(new Color(202, 236, 255, 255));
		dgr.lc(jd.w);

		lf ls = dgr.ec();
		ls.tc(new Color(192, 222, 239, 0));
		ls.zc(Color.BLACK);
		ls.mc(15);
		ls.u((byte) 2);
		ls.ob((byte) 16);
		ls.w((byte) 2);
		ls.kc(new Insets(0, 20, 0, 0));

		dgr.pf(false);

		hierarchicRealizers.nb(true);
		hierarchicRealizers.ob(dgr.q());
		hierarchicRealizers.mb(dgr.q());

		// Setup defaultRealizer
		defaultRealizer.uc(new Color(29, 118, 168, 255));
		defaultRealizer.n(new Color(29, 118, 168));
		defaultRealizer.ue((byte) 1);
		defaultRealizer.fe((byte) 3);
		defaultRealizer.qe((byte) 3);
		defaultRealizer.se(new Color(50, 80, 133, 130));

		lf nodeLabelStyle = defaultRealizer.ec();
		nodeLabelStyle.u((byte) 2);
		nodeLabelStyle.ob((byte) 16);
		nodeLabelStyle.mc(14);

		graph.lp(defaultRealizer);

		graph.pp().ch(f.hb);
	}

	/**
	 * Performs the layout of the graph.
	 *
	 * @param graph
	 *            The graph to layout.
	 * @param layouter
	 *            The layout algorithm.
	 */
	protected void layout(vc graph, rb layouter) {
		Log.debug("Starting graph layout...");
		gc layout = new gc((byte) 1);
		layout.pb(graph, layouter);
		Log.debug("Done");
	}

	/**
	 * Performs layout of graph.
	 */
	protected void layout() {
		layout(graph, new d());
	}

	/**
	 * Write the graph to disk in a temp file in GraphML format.
	 *
	 * @return File pointer to the temporarily dumped GraphML file
	 * @throws IOException
	 */
	protected File dumpGraph() throws IOException {
		// The "gra" prefix meets the three-character minimum of createTempFile. Nothing here
		// deletes the file, so the caller owns it.
		File temp = File.createTempFile("gra", ".graphml");
		String path = temp.getAbsolutePath();

		h writer = new r();

		writer.c(graph, path);

		return temp;
	}

	/**
	 * Updates the label associated with the node 'n' to 'text'. If wrap parameter is
	 * 'true' the text will be wrapped.
	 *
	 * @param n
	 *            The node whose is to be updated.
	 * @param text
	 *            The new text that will be associated with the node.
	 * @param wrap
	 *            If true, the text will be wrapped if necessary.
	 */
	protected void setLabel(z n, String text, boolean wrap) {
		ec realizer = graph.ro(n);
		applyText(realizer, text);
		// Only texts longer than 20 characters are wrapped; shorter ones keep the text set just
		// above.
		if (wrap && text.length() > 20) {
			double lWidth = realizer.ec().fc();
			double lHeight = realizer.ec().fb();
			double roundHeight = lHeight * LABEL_RATIO;
			// target width of one wrapped line
			double nlwidth = Math.sqrt(lWidth / roundHeight);
			// Worked example: label width 300 and height 10 give roundHeight 13; sqrt(300 / 13) is
			// about 4.8, truncated to 4, so nlwidth = 1.2 * 300 / 4 = 90. If the root is below 1
			// the cast gives 0, nlwidth becomes infinite and every token fits on one line.
			nlwidth = 1.2 * lWidth / ((int) nlwidth);
			String line = null;
			for (String seg : text.split("\n")) {
				ArrayList<Token> tokens = tokenize(seg);
				if (tokens.size() > 0) {
					String sub = tokens.get(0).text;
					for (int i = 1; i < tokens.size(); i++) {
						if (!tokens.get(i).text.isEmpty()) {
							// The previous token's delimiter is never null here, because only the
							// final token of a segment has a null delimiter.
							String newString = tokens.get(i - 1).delimiter + tokens.get(i).text;
							// The label is set to the candidate text and its measure is read back
							// as newLen, so the label holds intermediate text until the final
							// applyText below.
							applyText(realizer, sub + newString);
							double newLen = realizer.ec().fc();
							if (newLen <= nlwidth) {
								sub = sub + newString;
							} else {
								line = (line == null) ? sub : line + "\n" + sub;
								// Trimming drops a leading space delimiter, so a new line never
								// starts with a blank; a '.' delimiter is kept at the start of the
								// new line.
								sub = newString.trim();
							}
						}
					}
					// Each newline-separated segment always ends its own line, so explicit line
					// breaks in the input are kept.
					line = (line == null) ? sub : line + "\n" + sub;
				}
			}

			applyText(realizer, line);
		}
	}

	/**
	 * Collapses whitespace to single spaces and splits at the DELIMS characters. Each token keeps
	 * the character that followed it, and the last token has a null delimiter. Example: "a.b c"
	 * gives ("a", '.'), ("b", ' '), ("c", null).
	 */
	private ArrayList<Token> tokenize(String sub) {
		sub = sub.trim().replaceAll("[\\s]+", " ");
		ArrayList<Token> tokens = new ArrayList<Token>();
		for (int i = 0; i < sub.length(); i++) {
			// everything from "//" on stays one token
			if (sub.substring(i).startsWith("//")) {
				// With "//" at index 0 no token is added here; the remaining text becomes the
				// final token below.
				if (i > 0) {
					// The text before "//" gets a space delimiter, so wrapping rejoins it with a
					// space.
					tokens.add(new Token(sub.substring(0, i), Character.valueOf(' ')));
					sub = sub.substring(i);
				}
				break;
			}
			for (char c : DELIMS) {
				if (sub.charAt(i) == c) {
					tokens.add(new Token(sub.substring(0, i), Character.valueOf(c)));
					sub = sub.substring(i + 1);
					i = 0;
					break;
				}
			}
		}
		if (sub.length() > 0) {
			tokens.add(new Token(sub, null));
		}
		return tokens;

	}

	/**
	 * All label text changes in this class go through here, so both states of a group node always
	 * carry the same text.
	 */
	private void applyText(ec realizer, String text) {
		if (realizer instanceof s) {
			/*
			 * Also update the second label if this is a group node
			 */
			s group = (s) realizer;
			group.df(0).xb(text);
			group.df(1).xb(text);
		} else {
			realizer.xb(text);
		}
	}

	/**
	 * Updates the icon associated with the node 'n'.
	 *
	 * @param n
	 *            The node whose is to be updated.
	 * @param icon
	 *            The new icon of the node.
	 */
	protected void setIcon(z n, Icon icon) {
		ec realizer = graph.ro(n);
		if (realizer instanceof s) {
			/*
			 * Also update the second label if this is a group node
			 */
			s group = (s) realizer;
			group.df(0).ec().zb(icon);
			group.df(1).ec().zb(icon);
		} else {
			realizer.ec().zb(icon);
		}
	}

	/**
	 * Changes the size of this node so that it is adjusted to the size of its labels.
	 *
	 * @param n
	 *            The node whose is to be updated.
	 */
	protected void resize(z n) {
		ec nr = graph.ro(n);
		if (nr instanceof db) {
			byte shape = ((db) nr).ke();
			// Only realizers of type db are resized; other shape codes and other realizer types
			// are left as they are. For these codes, a 50 by 12 label gives max(55, 20) = 55 by
			// max(17, 30) = 30.
			if (shape == 0 || shape == 6 || shape == 1) {
				nr.yd(Math.max(nr.ec().fc() + 5d, MIN_WIDTH));
				nr.fd(Math.max(nr.ec().fb() + 5d, MIN_HEIGHT));
			} else if (shape == 8) {
				// Example: a label 40 wide and 10 high gives a height of 30 and a width of 60.
				double value = (nr.ec().fc() / 2d) + nr.ec().fb();
				nr.fd(value);
				nr.yd(2d * value);
			} else if (shape == 4) {
				// The width (yd) becomes 1.2 times the label width, and the height (fd) becomes the
				// label height.
				double height = nr.ec().fb();
				double width = nr.ec().fc() * 1.2;
				nr.fd(height);
				nr.yd(width);
			} else if (shape == 7) {
				// The height becomes twice the label height, and the width becomes the label
				// width.
				double labelHeight = nr.ec().fb();
				double labelWidth = nr.ec().fc();
				nr.fd(labelHeight * 2d);
				nr.yd(labelWidth);
			} else if (shape == 2) {
				double labelWidth = nr.ec().fc();
				double labelHeight = nr.ec().fb();
				// Dividing by sqrt(2) and scaling by 2 makes each side about 1.414 times the
				// label: a label 100 wide gives a width of about 141.4.
				double reducedWidth = labelWidth / Math.sqrt(2d);
				double reducedHeight = labelHeight / Math.sqrt(2d);
				nr.yd(reducedWidth * SCALE_FACTOR);
				nr.fd(reducedHeight * SCALE_FACTOR);
			}
		}
	}

	protected Icon getIcon(GraphElement graphElement) {
		return IconBuilder.getIcon(graphElement);
	}

	protected void setFillColor(z n, Color c, boolean isFolder, int depth, int fanOut) {
		// Brightness drops by 4% per depth level: depth 0 gives 1.0 and depth 5 gives 0.8. It is
		// used only for group nodes; other nodes keep c.
		float brightness = (100f - (4f * depth)) / 100f;
		if (graph.ro(n) instanceof s) {
			// group nodes get a blue tone that darkens with depth
			c = Color.getHSBColor(0.5611111f, 0.197f, brightness);
			c = new Color(c.getRed(), c.getGreen(), c.getBlue(), 255);
		}
		setFillColor(n, c);
	}

	/**
	 * Updates the fill color associated with the node 'n' to 'c'. If 'n' is a group node then
	 * both of its states are filled with 'c' and their labels get 'c' as an opaque background.
	 *
	 * @param n
	 *            Node to be updated.
	 * @param c
	 *            New color.
	 */
	protected void setFillColor(z n, Color c) {
		ec realizer = graph.ro(n);
		// An opaque copy of c, applied only to the labels of s group nodes.
		Color opaqueColor = new Color(c.getRed(), c.getGreen(), c.getBlue(), 255);
		if (realizer instanceof l) {
			l group = (l) realizer;
			// The fill keeps the RGB of c at alpha 30, while the label gets c with its own alpha.
			group.n(new Color(c.getRed(), c.getGreen(), c.getBlue(), 30));
			group.ec().tc(c);
		} else if (realizer instanceof s) {
			/*
			 * Also update the second label if this is a group node
			 */
			s group = (s) realizer;
			group.df(0).n(c);
			group.df(1).n(c);
			group.df(0).ec().tc(opaqueColor);
			group.df(1).ec().tc(opaqueColor);
		} else {
			realizer.n(c);
		}
	}

	/**
	 * Updates the text color associated with the node 'n'.
	 *
	 * @param n
	 *            Node to be updated.
	 * @param c
	 *            New color.
	 */
	protected void setNodeTextColor(z n, Color c) {
		ec realizer = graph.ro(n);
		realizer.ec().zc(c);
	}

	/**
	 * Updates the background color associated with the node 'n'.
	 *
	 * @param n
	 *            Node to be updated.
	 * @param c
	 *            New background color.
	 */
	protected void setGroupBackgroundColor(z n, Color c) {
		ec realizer = graph.ro(n);
		if (realizer instanceof l) {
			l group = (l) realizer;
			group.n(c);
		} else if (realizer instanceof s) {
			/*
			 * Also update the second label if this is a group node
			 */
			s group = (s) realizer;
			group.df(0).n(c);
			group.df(1).n(c);
		}
	}

	protected void setShadowColor(z n, Color c) {
		ec realizer = graph.ro(n);
		if (realizer instanceof db) {
			db shapeRealizer = (db) realizer;
			shapeRealizer.se(c);
		}

	}

	/**
	 * Returns the fill color of the given realizer. If it is a group node then the
	 * background color of its (first) label is returned.
	 *
	 * @param r
	 *            Realizer to be queried.
	 * @return Node's color.
	 */
	protected Color getFillColor(ec r) {
		if (r instanceof l) {
			return ((l) r).ec().b();
		}
		if (r instanceof s) {
			return ((s) r).df(0).ec().b();
		}
		return r.cc();
	}

	/**
	 * Updates the outline color associated with the node 'n' to 'c'.
	 *
	 * @param n
	 *            Node to be updated.
	 * @param c
	 *            New color.
	 */
	protected void setLineColor(z n, Color c) {
		ec realizer = graph.ro(n);
		realizer.uc(c);
	}

	protected void setEdgeTextColor(i e, Color c) {
		graph.sn(e).bg().zc(c);
	}

	/**
	 * Updates the color associated with the draw graph edge denoted by 'e'.
	 *
	 * @param e
	 *            Edge to be updated.
	 * @param c
	 *            The new color.
	 */
	protected void setLineColor(i e, Color c) {
		graph.sn(e).ui(c);
	}

	/**
	 * Updates the line style associated with the node 'n'.
	 *
	 * @param n
	 *            Node to be updated.
	 * @param style
	 *            The new style.
	 */
	protected void setLineType(z n, MarkupProperty.LineStyle style, int width) {
		jd visibleStroke = LineStyles.toLineType(style, width);
		ec realizer = graph.ro(n);
		realizer.lc(visibleStroke);
	}

	/**
	 * Updates the line type associated with the edge 'e'.
	 *
	 * @param e
	 *            Edge to be updated.
	 * @param style
	 *            The new style.
	 * @param width
	 *            The new width.
	 */
	protected void setLineType(i e, MarkupProperty.LineStyle style, int width) {
		jd visibleStroke = LineStyles.toLineType(style, width);
		graph.sn(e).hi(visibleStroke);
	}

	/**
	 * Updates the shape associated with the node 'n'.
	 *
	 * @param n
	 *            Node to be updated.
	 * @param shape
	 *            The new shape.
	 */
	protected void setShape(z n, byte shape) {
		ec realizer = graph.ro(n);
		if (realizer instanceof db) {
			((db) realizer).ue(shape);
		}
	}

	protected String getStringAttr(GraphElement elem, String id) {
		return (String) elem.getAttr(id);
	}

	protected boolean isAnonymous(GraphElement elem) {
		return elem.taggedWith(XCSG.Java.AnonymousClass);
	}

	protected String getName(GraphElement elem) {
		String name = (String) elem.getAttr(XCSG.name);
		// Never returns null: a missing name becomes the empty string.
		if (name == null) {
			name = "";
		}
		return name;
	}
}
