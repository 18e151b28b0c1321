package com.garravik.atlas.ui.shell.handlers;

import com.garravik.atlas.core.log.Log;
import com.garravik.atlas.ui.shell.InterpreterProjectPropertiesUtil;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Creates the shell init file from the default contents
 * in the currently selected project (for the create command) and opens
 * the shell init file in the default editor
 * 
 */
public class CreateInitFileHandler extends AbstractHandler {
	
	/**
	 * The handler serves more than one command. Only the createInitFile id writes the file; every
	 * path that reaches a project opens it.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// Get the selected project
			ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
			// The casts assume a structured selection whose first element adapts to a resource.
			// Any other selection throws, and the exception is only logged.
			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			Object selected = structuredSelection.getFirstElement();
            IProject project = ((IAdaptable)selected).getAdapter(IResource.class).getProject();
            
            if(project != null){
            	// Create the init file if the create command was invoked
            	if("com.garravik.atlas.ui.shell.createInitFile".equals(event.getCommand().getId())){
            		InterpreterProjectPropertiesUtil.createInitFile(project);
            	}
            	
            	// Open the file in the default editor
            	File initFile = InterpreterProjectPropertiesUtil.getInitFile(project);
            	// The store is built from the file's URI, so the editor opens the file straight
            	// from the local file system.
            	IFileStore fileStore = EFS.getLocalFileSystem().getStore(initFile.toURI());
				IDE.openEditorOnFileStore(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), fileStore);
            }
		} catch (Exception e) {
			Log.error("Could not create shell init file", e);
		}
		return null;
	}
	
}
