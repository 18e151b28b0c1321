package com.garravik.atlas.ui.handlers;

import com.garravik.atlas.ui.dialogs.EclipseMemorySettingsDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the Eclipse Memory Settings dialog.
 */
public class EclipseMemorySettingsHandler extends AbstractHandler {

	/**
	 * Opens the dialog over the active shell; the event is not read and may be null.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		new EclipseMemorySettingsDialog(activeShell()).open();
		return null;
	}

	/** @return the active shell, else the active workbench window's shell */
	static Shell activeShell() {
		Shell shell = Display.getCurrent().getActiveShell();
		return shell != null ? shell : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}
}
