// Stand-in for the graph drawing library (y.*): an edge of a graph.
package y.b;

/**
 * A directed edge between two nodes, with its realizer and selection.
 */
public class i {
	/** The end nodes. */
	public final z source, target;
	/** The realizer drawing this edge. */
	public y.j.sb realizer;
	/** Whether the edge is selected. */
	public boolean selected;

	/** Creates an edge from source to target (the graph links it). */
	public i(z source, z target, y.j.sb realizer) {
		this.source = source;
		this.target = target;
		this.realizer = realizer;
	}
}
