// Stand-in for the graph drawing library's Eclipse integration (com.yworks.eclipse.sample): an Eclipse action running a Swing action.
package com.yworks.eclipse.sample;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;

import org.eclipse.jface.action.Action;

/**
 * An Eclipse action that runs a Swing action on the AWT event thread.
 */
public class SwingControlledAction extends Action {
	private volatile javax.swing.Action swingAction;

	/** Sets the Swing action to run. */
	public void setSwingAction(javax.swing.Action action) {
		swingAction = action;
	}

	@Override
	public void run() {
		javax.swing.Action a = swingAction;
		if (a != null)
			EventQueue.invokeLater(() -> a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getId())));
	}
}
