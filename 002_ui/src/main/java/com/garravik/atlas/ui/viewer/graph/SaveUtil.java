/*
 * Saves a graph to a file in a background job: a fresh YEdSummaryView is built on the AWT thread,
 * given the graph and markup and laid out on the job's thread, then written back on the AWT
 * thread. An IOException from the write is carried out of the AWT call and rethrown, so the job
 * ends with an error status instead of OK.
 */
package com.garravik.atlas.ui.viewer.graph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.eclipse.albireo.core.ThreadingHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.highlight.Highlighter;
import com.garravik.atlas.core.markup.IMarkup;
import com.garravik.atlas.core.markup.Markup;
import com.garravik.atlas.core.markup.MarkupFromH;
import com.garravik.atlas.ui.Activator;
import com.garravik.atlas.ui.internal.l10n.Messages;

import y.b.z;
import y.j.v;
import y.j.vc;

/**
 * Saves graphs, laid out and styled, to files: an image for the names ending in .png, .jpg, .gif
 * or .bmp, otherwise the graph library's GraphML.
 */
public class SaveUtil {
	/**
	 * Blank border in pixels added on every side of the nodes' bounding box.
	 */
	private static final int MARGIN = 20;

	/** Saves the graph highlighted by the highlighter; returns the scheduled job that writes the file. */
	public static Job saveGraph(File file, Graph graph, Highlighter highlighter) {
		return saveGraph(file, graph, highlighter == null ? null : new MarkupFromH(highlighter));
	}

	/** Saves the graph with the markup (may be null); returns the scheduled job that writes the file. */
	public static Job saveGraph(File file, Graph graph, IMarkup markup) {
		Job job = new Job(Messages.bind(Messages.Saving_graph_to, file.getName())) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					AtomicReference<YEdSummaryView> view = new AtomicReference<>();
					// The view is created on the AWT thread; the reference carries it out of the
					// lambda.
					ThreadingHandler.getInstance().invokeAndWait(() -> view.set(new YEdSummaryView()));
					view.get().setGraph(graph, markup == null ? new Markup() : markup, monitor);
					view.get().fitAndLayout(monitor);
					// The lambda cannot throw the checked IOException, so it is stored here and
					// rethrown once invokeAndWait returns.
					AtomicReference<Exception> failure = new AtomicReference<>();
					ThreadingHandler.getInstance().invokeAndWait(() -> {
						try {
							write(view.get(), file);
						} catch (IOException e) {
							failure.set(e);
						}
					});
					if (failure.get() != null)
						throw failure.get();
				} catch (OperationCanceledException e) {
					return Status.CANCEL_STATUS;
				} catch (Exception e) {
					// Any other failure, including the rethrown IOException, becomes an error
					// status naming the file.
					return new Status(IStatus.ERROR, Activator.PLUGIN_ID, file.toString(), e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		return job;
	}

	private static void write(YEdSummaryView view, File file) throws IOException {
		String name = file.getName().toLowerCase(Locale.ROOT);
		// The format is the text after the last dot, e.g. "Graph.PNG" gives "png"; a name without
		// a dot yields the whole name, which is then saved as GraphML.
		String format = name.substring(name.lastIndexOf('.') + 1);
		if (!format.matches("png|jpg|gif|bmp")) { //$NON-NLS-1$
			Files.move(view.dumpGraph().toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return;
		}
		vc graph = view.graph;
		// The first node seeds all four bounds and later nodes widen them; with no mapped nodes
		// they stay 0, giving a 40 x 40 image.
		double x = 0, y = 0, x2 = 0, y2 = 0;
		boolean first = true;
		for (z n : view.getAtlasAddressProvider().getNodes()) {
			x = first ? graph.rk(n) : Math.min(x, graph.rk(n));
			y = first ? graph.ck(n) : Math.min(y, graph.ck(n));
			x2 = first ? graph.rk(n) + graph.gk(n) : Math.max(x2, graph.rk(n) + graph.gk(n));
			y2 = first ? graph.ck(n) + graph.wk(n) : Math.max(y2, graph.ck(n) + graph.wk(n));
			first = false;
		}
		// Example: bounds spanning 100.3 by 50 give 101 + 40 = 141 wide and 90 high.
		int w = (int) Math.ceil(x2 - x) + 2 * MARGIN, h = (int) Math.ceil(y2 - y) + 2 * MARGIN;
		v component = view.getGraph2DView();
		component.setSize(w, h);
		component.fitContent();
		// Only PNG keeps an alpha channel; the other formats get plain RGB.
		BufferedImage image = new BufferedImage(w, h, format.equals("png") ? BufferedImage.TYPE_INT_ARGB //$NON-NLS-1$
				: BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// The white fill gives the image its background before the component paints over it.
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		component.paint(g);
		g.dispose();
		if (!ImageIO.write(image, format, file))
			throw new IOException("No image writer for " + format); //$NON-NLS-1$
	}
}
