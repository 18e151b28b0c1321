/*
 * Opens the Atlas shell view once for each indexed project with the Java nature, passing the
 * project name as the view's secondary id, or opens one shell with no project when there is no
 * such project.
 */
package com.garravik.atlas.ui.shell.handlers;

import com.garravik.atlas.core.log.Log;
import com.garravik.atlas.ui.handlers.EnableIndexingHandler;
import com.garravik.atlas.ui.shell.FormattingUtil;

import java.util.Collection;
import java.util.LinkedList;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * A handler to open the Atlas shell.  
 * 
 */
public class OpenInterpreterHandler extends AbstractHandler {

	/**
	 * Opens the Atlas shell view.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Collection<IProject> indexedProjects = EnableIndexingHandler.projects();
		Collection<IProject> javaIndexedProjects = new LinkedList<IProject>();
		for(IProject p : indexedProjects) {
			try {
				// A project whose nature check throws CoreException is quietly left out.
				if(p.hasNature(FormattingUtil.JAVA_NATURE_ID)){
					javaIndexedProjects.add(p);
				}
			} catch (CoreException e) {
			}
		}
		
		IWorkbenchPage page = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage();		
		// With no indexed Java project, the default shell opens.
		if (!javaIndexedProjects.isEmpty()) {
			for(IProject p : javaIndexedProjects) {
				try {
					// The secondary id gives each project its own shell instance; VIEW_VISIBLE
					// shows the view without activating it, hence the activate call.
					IViewPart shell = page.showView("com.garravik.atlas.ui.shell.views.AtlasShell", p.getName(), IWorkbenchPage.VIEW_VISIBLE);
					page.activate(shell);
				} catch (PartInitException e) {
					// Logged per project, so one failure does not stop the remaining shells from
					// opening.
					Log.error("Error opening Atlas shell", e);
				}
			}
		} else {
			// Open the shell without a project
			try {
				// Without a secondary id this opens or reuses the single project-less shell view.
				IViewPart shell = page.showView("com.garravik.atlas.ui.shell.views.AtlasShell");
				page.activate(shell);
			} catch (PartInitException e) {
				Log.error("Error opening Atlas shell", e);
			}
		}
		return null;
	}
}
