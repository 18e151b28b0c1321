// Stand-in for the graph drawing library (y.*): the two-state realizer of group nodes.
package y.j;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * A realizer with two states sharing bounds and label: 0 the open group, 1 the closed folder.
 * The graph switches the state when the node is folded or unfolded.
 */
public class s extends ec {
	private ec[] states;
	int state;

	/** Creates the proxy of the open-group and the folder realizer (copied). */
	public s(ec open, ec closed) {
		states = new ec[] { open.q(), closed.q() };
		share();
	}

	private void share() {
		states[1].label = states[0].label;
		label = states[0].label;
		for (ec r : states)
			r.setFrame(x, y, w, h);
	}

	/** Returns the realizer of state 0 (open) or 1 (closed). */
	public ec df(int i) {
		return states[i];
	}

	/** Returns the realizer of the current state. */
	public ec hf() {
		return states[state];
	}

	/** Sets the realizer of state i (a copy). */
	public void set(int i, ec r) {
		states[i] = r.q();
		share();
	}

	@Override
	public ec q() {
		s c = (s) super.q();
		c.states = new ec[] { states[0].q(), states[1].q() };
		c.share();
		return c;
	}

	@Override
	public void n(Color c) {
		for (ec r : states)
			r.n(c);
	}

	@Override
	public Color cc() {
		return hf().cc();
	}

	@Override
	public void uc(Color c) {
		for (ec r : states)
			r.uc(c);
	}

	@Override
	public void lc(jd t) {
		for (ec r : states)
			r.lc(t);
	}

	@Override
	protected void setFrame(double x, double y, double w, double h) {
		super.setFrame(x, y, w, h);
		for (ec r : states)
			r.setFrame(x, y, w, h);
	}

	@Override
	protected Shape shape() {
		return hf().shape();
	}

	@Override
	protected void paint(Graphics2D g) {
		hf().paint(g);
	}
}
