/*
 * Opens the init file of the project behind the current workbench selection. The project is found
 * by adapting the first selected element to `IResource`. When the command ID is `createInitFile`,
 * the default init file is written first; any other command bound here only opens the existing
 * file. The file is opened in an editor through the local file system store. Every failure is
 * logged, and `execute` returns null.
 */
package com.garravik.atlas.java.interpreter.handlers;

import com.garravik.atlas.core.log.Log;
import com.garravik.atlas.java.interpreter.InterpreterProjectPropertiesUtil;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class CreateInitFileHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			IWorkbench workbench = PlatformUI.getWorkbench();
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			ISelectionService service = window.getSelectionService();
			// Get the selected project
			IStructuredSelection selection = (IStructuredSelection) service.getSelection();
			// Only the first element is used. A selection that is not structured, or an empty one,
			// fails here and ends in the catch below.
			IAdaptable adaptable = (IAdaptable) selection.getFirstElement();
			IProject selectedProject = adaptable.getAdapter(IResource.class).getProject();
			if (selectedProject != null) {
				if ("com.garravik.atlas.java.interpreter.createInitFile".equals(event.getCommand().getId())) {
					// `createInitFile` opens the file with a plain `FileOutputStream`, so an
					// existing init file is replaced with the default content.
					InterpreterProjectPropertiesUtil.createInitFile(selectedProject);
				}
				File file = InterpreterProjectPropertiesUtil.getInitFile(selectedProject);
				IFileStore fileStore = EFS.getLocalFileSystem().getStore(file.toURI());
				IDE.openEditorOnFileStore(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), fileStore);
			}
		} catch (Exception e) {
			// Any exception, including one from the editor opening, is only logged.
			Log.error("Could not create interpreter init file",e);
		}
		return null;
	}

}
