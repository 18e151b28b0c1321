// Stand-in for the graph drawing library (y.*): a layouter run by y.j.gc.
package y.h;

import y.c.u;

/**
 * A layouter that y.j.gc runs.
 */
public abstract class rb extends u {
}
