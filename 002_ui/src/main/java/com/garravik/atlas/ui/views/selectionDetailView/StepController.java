package com.garravik.atlas.ui.views.selectionDetailView;

import java.util.function.Supplier;

/**
 * Drives the step widget: keeps the current {@link StepModel}, changes it when a button is pressed and then
 * runs the change callback. Used on the AWT thread.
 */
public class StepController {

	private final Runnable onChange;
	private final Supplier<StepModel> modelSupplier;
	private StepView view;
	private StepModel model;

	/**
	 * @param onChange run after the steps change
	 * @param modelSupplier gives a fresh model on reset, or null when the script has no steps
	 */
	public StepController(Runnable onChange, Supplier<StepModel> modelSupplier) {
		this.onChange = onChange;
		this.modelSupplier = modelSupplier;
	}

	/**
	 * Connects the buttons of the widget to this controller.
	 */
	public void setStepView(StepView view) {
		this.view = view;
		for (int i = 0; i < 3; i++) {
			final int button = i;
			view.topButtons[i].addActionListener(e -> change(true, button));
			view.bottomButtons[i].addActionListener(e -> change(false, button));
		}
	}

	/**
	 * Takes a fresh model from the supplier and shows it, or hides the widget when there is none.
	 */
	public void reset() {
		model = modelSupplier.get();
		if (model != null)
			view.showModel(model);
		view.setVisible(model != null);
	}

	/** Returns the current model, taken from the supplier if there is none yet; null when the script has no steps. */
	public StepModel getStepModel() {
		if (model == null)
			reset();
		return model;
	}

	/** Button 0 lowers the count (from all steps to the last count), 1 raises it, 2 shows all steps. */
	private void change(boolean top, int button) {
		if (model == null)
			return;
		int step = top ? model.getTopStep() : model.getBottomStep();
		boolean max = top ? model.getTopMax() : model.getBottomMax();
		if (button == 2) {
			max = true;
		} else if (max) {
			max = false;
		} else {
			step = Math.max(0, step + (button == 0 ? -1 : 1));
		}
		if (!max && step == Integer.MAX_VALUE)
			step = 1;
		model = top ? new StepModel(step, model.getBottomStep(), max, model.getBottomMax())
				: new StepModel(model.getTopStep(), step, model.getTopMax(), max);
		view.showModel(model);
		onChange.run();
	}
}
