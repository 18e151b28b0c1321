package com.garravik.atlas.ui.views.selectionDetailView;

/**
 * The step counts of a resizable Smart View script: steps above (top) and below (bottom) the selection. A max
 * flag means as many steps as there are.
 */
public class StepModel {

	private final int topStep, bottomStep;
	private final boolean topMax, bottomMax;

	/**
	 * Creates the model from the two step counts and their max flags.
	 */
	public StepModel(int topStep, int bottomStep, boolean topMax, boolean bottomMax) {
		this.topStep = topStep;
		this.bottomStep = bottomStep;
		this.topMax = topMax;
		this.bottomMax = bottomMax;
	}

	/** Returns the number of steps above the selection. */
	public int getTopStep() {
		return topStep;
	}

	/** Returns the number of steps below the selection. */
	public int getBottomStep() {
		return bottomStep;
	}

	/** Returns whether all steps above the selection are shown. */
	public boolean getTopMax() {
		return topMax;
	}

	/** Returns whether all steps below the selection are shown. */
	public boolean getBottomMax() {
		return bottomMax;
	}
}
