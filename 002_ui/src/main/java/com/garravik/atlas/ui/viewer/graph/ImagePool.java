package com.garravik.atlas.ui.viewer.graph;

import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

/**
 * A cache of AWT images loaded from URLs.
 */
public class ImagePool {
	private static final ImagePool INSTANCE = new ImagePool();
	private final ConcurrentHashMap<String, ImageIcon> images = new ConcurrentHashMap<>();

	/** Returns the shared pool. */
	public static ImagePool getInstance() {
		return INSTANCE;
	}

	/** Returns the image at the URL, loaded once. */
	public ImageIcon getImage(URL url) {
		return images.computeIfAbsent(url.toExternalForm(), k -> new ImageIcon(url));
	}
}
