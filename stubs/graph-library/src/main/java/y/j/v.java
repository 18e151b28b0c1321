// Stand-in for the graph drawing library (y.*): the Swing component that shows a graph.
package y.j;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import y.b.i;
import y.b.z;

/**
 * Shows a graph: groups (outer first), edges, then nodes, each with its realizer; the selection
 * is outlined. A world point (the centre) is shown in the middle at the zoom.
 * Dragging pans, the wheel zooms, clicks go to the view modes. Selection changes fire the
 * property "selection". Use it on the AWT event thread.
 */
public class v extends JComponent {
	private static final long serialVersionUID = 1L;
	private static final Color SELECTION = new Color(255, 140, 0);
	private static final double MARGIN = 20, HIT = 5;

	private vc graph = new vc();
	private double zoom = 1;
	private Point2D center = new Point2D.Double();
	private final List<zd> modes = new ArrayList<>();
	private zf background;
	private Timer animation;
	private Point drag;
	private int selectionVersion;

	/** Creates an empty view. */
	public v() {
		setFocusable(true);
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
				drag = SwingUtilities.isLeftMouseButton(e) ? e.getPoint() : null;
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (drag == null)
					return;
				center.setLocation(center.getX() - (e.getX() - drag.x) / zoom, center.getY() - (e.getY() - drag.y) / zoom);
				drag = e.getPoint();
				repaint();
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				for (zd mode : new ArrayList<>(modes)) {
					mode.lastClickEvent = e;
					mode.mouseClicked(worldX(e.getX()), worldY(e.getY()));
				}
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				double x = worldX(e.getX()), y = worldY(e.getY());
				zoom *= Math.pow(1.1, -e.getPreciseWheelRotation());
				center.setLocation(x - (e.getX() - getWidth() / 2.0) / zoom, y - (e.getY() - getHeight() / 2.0) / zoom);
				repaint();
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addMouseWheelListener(mouse);
	}

	/** Shows the graph. */
	public void setGraph2D(vc g) {
		graph = g;
		repaint();
	}

	/** Returns the graph shown. */
	public vc getGraph2D() {
		return graph;
	}

	/** Adds a mode that receives the clicks. */
	public void addViewMode(zd mode) {
		mode.view = this;
		modes.add(mode);
	}

	/** Sets the renderer of the background. */
	public void setBackgroundRenderer(zf renderer) {
		background = renderer;
		repaint();
	}

	/** Returns the component that receives mouse and key input (this view). */
	public JComponent getCanvasComponent() {
		return this;
	}

	/** Returns the hit test: {@code b(x, y, types, first)} at a world point. */
	public HitInfoFactory getHitInfoFactory() {
		return new HitInfoFactory();
	}

	/** Returns the zoom. */
	public double getZoom() {
		return zoom;
	}

	/** Returns the world rectangle shown. */
	public Rectangle2D getVisibleRect2D() {
		return new Rectangle2D.Double(worldX(0), worldY(0), getWidth() / zoom, getHeight() / zoom);
	}

	/** Repaints the view. */
	public void updateView() {
		repaint();
	}

	/** Fits the whole graph into the view. */
	public void fitContent() {
		fitContent(false);
	}

	/** Fits the whole graph into the view, optionally animated. */
	public void fitContent(boolean animate) {
		Rectangle2D box = null;
		for (z n : shownNodes())
			box = box == null ? graph.oj(n) : box.createUnion(graph.oj(n));
		if (box != null)
			zoomTo(box, animate);
	}

	/** Shows the world rectangle as large as fits (at most at zoom 1). */
	public void zoomTo(Rectangle2D box, boolean animate) {
		double fit = zoom;
		if (getWidth() > 0 && getHeight() > 0)
			fit = Math.min(1, Math.min((getWidth() - 2 * MARGIN) / Math.max(1, box.getWidth()),
					(getHeight() - 2 * MARGIN) / Math.max(1, box.getHeight())));
		focusView(Math.max(fit, 0.01), new Point2D.Double(box.getCenterX(), box.getCenterY()), animate);
	}

	/** Sets the zoom and shows the world point in the middle, optionally animated. */
	public void focusView(double newZoom, Point2D newCenter, boolean animate) {
		if (animation != null)
			animation.stop();
		if (!animate || !isShowing()) {
			zoom = newZoom;
			center = new Point2D.Double(newCenter.getX(), newCenter.getY());
			repaint();
			return;
		}
		double z0 = zoom, x0 = center.getX(), y0 = center.getY();
		int[] step = { 0 };
		animation = new Timer(20, e -> {
			double t = ++step[0] / 15.0;
			zoom = z0 + (newZoom - z0) * t;
			center = new Point2D.Double(x0 + (newCenter.getX() - x0) * t, y0 + (newCenter.getY() - y0) * t);
			if (step[0] == 15)
				((Timer) e.getSource()).stop();
			repaint();
		});
		animation.start();
	}

	/** Tells the listeners of the property "selection" that the selection changed. */
	public void fireSelectionChanged() {
		firePropertyChange("selection", selectionVersion, ++selectionVersion);
	}

	double worldX(double x) {
		return center.getX() + (x - getWidth() / 2.0) / zoom;
	}

	double worldY(double y) {
		return center.getY() + (y - getHeight() / 2.0) / zoom;
	}

	/** The nodes drawn: open groups by depth (outer first), then the other nodes. */
	private List<z> shownNodes() {
		List<z> shown = new ArrayList<>();
		for (z n : graph.nodes())
			if (graph.shown(n) == n)
				shown.add(n);
		shown.sort(Comparator.comparingInt((z n) -> n.kind == z.GROUP ? depth(n) : Integer.MAX_VALUE));
		return shown;
	}

	private static int depth(z n) {
		int d = 0;
		for (z p = n.parent; p != null; p = p.parent)
			d++;
		return d;
	}

	private Line2D line(i e) {
		z a = graph.shown(e.source), b = graph.shown(e.target);
		return a == b ? null : sb.line(graph.ro(a).shape(), graph.ro(b).shape());
	}

	/** Finds the node (innermost first), else the edge near, else nothing at the world point. */
	sg hit(double x, double y) {
		List<z> shown = shownNodes();
		for (int k = shown.size() - 1; k >= 0; k--)
			if (graph.ro(shown.get(k)).shape().contains(x, y))
				return new sg(shown.get(k), null);
		for (i e : graph.edges()) {
			Line2D l = line(e);
			if (l != null && l.ptSegDist(x, y) <= HIT / zoom)
				return new sg(null, e);
		}
		return new sg(null, null);
	}

	@Override
	protected void paintComponent(Graphics g0) {
		Graphics2D g = (Graphics2D) g0.create();
		if (background != null)
			background.paint(g, getWidth(), getHeight());
		else {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.translate(getWidth() / 2.0, getHeight() / 2.0);
		g.scale(zoom, zoom);
		g.translate(-center.getX(), -center.getY());
		List<z> shown = shownNodes();
		for (z n : shown)
			if (n.kind == z.GROUP)
				paintNode(g, n);
		for (i e : graph.edges()) {
			Line2D l = line(e);
			if (l != null)
				graph.sn(e).paint(g, l, e.selected);
		}
		for (z n : shown)
			if (n.kind != z.GROUP)
				paintNode(g, n);
		g.dispose();
	}

	private void paintNode(Graphics2D g, z n) {
		ec r = graph.ro(n);
		r.paint(g);
		if (n.kind != z.PLAIN) {
			// the fold (-) or unfold (+) mark in the header
			double s = 8, x = r.x + r.w - s - 5, y = r.y + (vc.header(r) - s) / 2;
			g.setColor(Color.DARK_GRAY);
			g.setStroke(new BasicStroke(1.5f));
			g.draw(new Line2D.Double(x, y + s / 2, x + s, y + s / 2));
			if (n.kind == z.FOLDER)
				g.draw(new Line2D.Double(x + s / 2, y, x + s / 2, y + s));
		}
		if (n.selected) {
			g.setColor(SELECTION);
			g.setStroke(new BasicStroke(3f));
			g.draw(r.shape());
		}
	}

	/** Makes hit tests at world points. */
	public class HitInfoFactory {
		/** Returns what lies at the world point (node before edge); the other arguments are unused. */
		public sg b(double x, double y, int types, boolean first) {
			return hit(x, y);
		}
	}
}
