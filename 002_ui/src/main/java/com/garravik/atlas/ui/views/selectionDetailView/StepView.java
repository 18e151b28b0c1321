package com.garravik.atlas.ui.views.selectionDetailView;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The step widget laid over the Smart View canvas for resizable scripts: for the steps above and below the
 * selection it shows the count with buttons to lower it, raise it and show all steps. Used on the AWT thread.
 */
public class StepView extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The buttons of the top row and the bottom row: fewer, more, all. */
	final JButton[] topButtons = new JButton[3], bottomButtons = new JButton[3];
	final JLabel topLabel = new JLabel("", SwingConstants.CENTER), bottomLabel = new JLabel("", SwingConstants.CENTER);

	/**
	 * Creates the rows of the widget.
	 */
	public void createContent() {
		setLayout(new GridLayout(2, 5, 2, 2));
		setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		setBackground(Color.WHITE);
		addRow("\u2191", topLabel, topButtons);
		addRow("\u2193", bottomLabel, bottomButtons);
		setVisible(false);
	}

	private void addRow(String direction, JLabel label, JButton[] buttons) {
		add(new JLabel(direction, SwingConstants.CENTER));
		String[] texts = { "-", "+", "\u221e" };
		for (int i = 0; i < 3; i++) {
			buttons[i] = new JButton(texts[i]);
			buttons[i].setMargin(new java.awt.Insets(0, 2, 0, 2));
			buttons[i].setFocusable(false);
		}
		add(buttons[0]);
		add(label);
		add(buttons[1]);
		add(buttons[2]);
	}

	/**
	 * Shows the counts of the model.
	 */
	void showModel(StepModel model) {
		topLabel.setText(model.getTopMax() ? "\u221e" : String.valueOf(model.getTopStep()));
		bottomLabel.setText(model.getBottomMax() ? "\u221e" : String.valueOf(model.getBottomStep()));
		topButtons[0].setEnabled(model.getTopMax() || model.getTopStep() > 0);
		bottomButtons[0].setEnabled(model.getBottomMax() || model.getBottomStep() > 0);
		for (int i = 1; i < 3; i++) {
			topButtons[i].setEnabled(!model.getTopMax());
			bottomButtons[i].setEnabled(!model.getBottomMax());
		}
	}
}
