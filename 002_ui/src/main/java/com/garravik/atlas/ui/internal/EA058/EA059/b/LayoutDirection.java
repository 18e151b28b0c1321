package com.garravik.atlas.ui.internal.EA058.EA059.b;

/**
 * Direction in which a graph window lays out its graph.
 */
public enum LayoutDirection {
	BOTTOM_TO_TOP, RIGHT_TO_LEFT
}
