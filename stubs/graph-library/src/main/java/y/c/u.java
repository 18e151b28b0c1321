// Stand-in for the graph drawing library (y.*): a layouter.
package y.c;

import y.j.vc;

/**
 * A layouter: gives the nodes of a graph their places.
 */
public abstract class u {
	/** Whether the view keeps its zoom after this layouter ran (else it fits the graph). */
	public boolean keepZoom;

	/** Lays out the graph (on the AWT event thread). */
	public abstract void layout(vc graph);
}
