// Stand-in for the graph drawing library (y.*): a graph writer.
package y.i;

import java.io.IOException;

import y.j.vc;

/**
 * Writes a graph to a file.
 */
public abstract class h {
	/** Writes the graph to the file at the path. */
	public abstract void c(vc graph, String path) throws IOException;
}
