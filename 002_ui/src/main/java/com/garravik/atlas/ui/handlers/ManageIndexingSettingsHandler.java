/*
 * Command handler that opens the Project Map Settings dialog over the shell given by
 * EclipseMemorySettingsHandler.activeShell, which is the active shell or else the workbench
 * window's shell.
 */
package com.garravik.atlas.ui.handlers;

import com.garravik.atlas.ui.dialogs.ManageIndexingSettingsDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Opens the Project Map Settings dialog.
 */
public class ManageIndexingSettingsHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		new ManageIndexingSettingsDialog(EclipseMemorySettingsHandler.activeShell()).open();
		// Null is the result the command framework expects.
		return null;
	}
}
