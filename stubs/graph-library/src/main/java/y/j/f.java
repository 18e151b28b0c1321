// Stand-in for the graph drawing library (y.*): an arrow kind.
package y.j;

/**
 * An arrow kind at an edge end: {@link #hb} a filled arrowhead, {@link #y} none.
 */
public class f {
	/** A filled arrowhead. */
	public static final f hb = new f(true);
	/** No arrow. */
	public static final f y = new f(false);

	final boolean drawn;

	private f(boolean drawn) {
		this.drawn = drawn;
	}
}
