package com.garravik.atlas.ui.internal.EA058.EA059.b;

/**
 * Direction in which a graph window lays out its graph.
 */
public enum _b {
	BOTTOM_TO_TOP, RIGHT_TO_LEFT
}
