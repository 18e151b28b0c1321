package com.garravik.atlas.ui.views.selectionDetailView;

import java.awt.Image;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import y.j.v;
import y.j.zf;

/**
 * Shows a progress image on a graph view's background when work started with {@link #setStarted()} has
 * not finished after a delay, and removes it when {@link #setFinished()} is called (which may happen more
 * than once, from any thread).
 */
public class DelayedProgressIndicator {

	private final v view;
	private final zf renderer;
	private final Image image;
	private final Timer timer;
	private boolean finished, shown;

	/**
	 * @param delayMs how long the work may run before the image shows
	 * @param image the progress image, or null to show nothing
	 */
	public DelayedProgressIndicator(int delayMs, v view, zf renderer, Image image) {
		this.view = view;
		this.renderer = renderer;
		this.image = image;
		timer = new Timer(delayMs, e -> show());
		timer.setRepeats(false);
	}

	/** Starts the delay. */
	public synchronized void setStarted() {
		if (image != null && !finished)
			timer.start();
	}

	/** Ends the work: the image is not shown, or is removed. */
	public synchronized void setFinished() {
		finished = true;
		timer.stop();
		if (shown) {
			shown = false;
			SwingUtilities.invokeLater(() -> {
				renderer.setImage(null);
				view.updateView();
			});
		}
	}

	/** Runs on the AWT thread when the delay is over. */
	private synchronized void show() {
		if (finished)
			return;
		shown = true;
		renderer.setImage(image);
		view.updateView();
	}
}
