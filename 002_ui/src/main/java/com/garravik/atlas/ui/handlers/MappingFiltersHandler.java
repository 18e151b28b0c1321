/*
 * Command handler that opens the Mapping Filters dialog over the shell given by
 * EclipseMemorySettingsHandler.activeShell; the execution event is never read.
 */
package com.garravik.atlas.ui.handlers;

import com.garravik.atlas.ui.dialogs.MappingFiltersDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Opens the Mapping Filters dialog.
 */
public class MappingFiltersHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		new MappingFiltersDialog(EclipseMemorySettingsHandler.activeShell()).open();
		// Null is the result the command framework expects.
		return null;
	}
}
