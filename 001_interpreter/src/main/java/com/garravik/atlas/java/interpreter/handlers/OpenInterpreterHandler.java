/*
 * Opens the Atlas Interpreter view once for each mounted project that has a Scala nature. The
 * project name is used as the view's secondary ID, so each project gets its own view instance.
 * When no mounted project qualifies, a single view without a secondary ID is opened instead. A
 * project whose nature check fails is skipped after its stack trace is printed. A failure to open
 * a view is logged and does not stop the remaining projects.
 */
package com.garravik.atlas.java.interpreter.handlers;

import com.garravik.atlas.core.log.Log;
import com.garravik.atlas.ui.handlers.EnableIndexingHandler;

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

public class OpenInterpreterHandler extends AbstractHandler {

	/**
	 * Opens an interpreter for each Scala project among the
	 * mounted projects, or a single default interpreter if
	 * there is none.
	 */
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		Collection<IProject> mounted = EnableIndexingHandler.projects();
		LinkedList<IProject> atlasProjects = new LinkedList<IProject>();
		for (IProject project : mounted) {
			try {
				// Either Scala nature ID is enough here; unlike the property tester, a Java nature
				// is not required.
				if (project.hasNature("org.scala-ide.sdt.core.scalanature") || project.hasNature("ch.epfl.lamp.sdt.core.scalanature")){
					atlasProjects.add(project);
				} 
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	
		IWorkbenchPage page = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage();
		if (!atlasProjects.isEmpty()) {
			for (IProject atlasProject : atlasProjects) {
			    try {
					// `VIEW_VISIBLE` shows the view without activating it, so `activate` is called
					// explicitly. The view of the last project in the list ends up active.
					IViewPart interpreter = page.showView("com.garravik.atlas.java.interpreter.views.AtlasInterpreter", atlasProject.getName(), IWorkbenchPage.VIEW_VISIBLE);
					page.activate(interpreter);
				} catch (PartInitException e) {
					Log.error("Error opening Atlas interpreter", e);
				}
			}
		} else {
			try {
				// Without a secondary ID, this opens the view's default instance.
				IViewPart interpreter = page.showView("com.garravik.atlas.java.interpreter.views.AtlasInterpreter");
				page.activate(interpreter);
			} catch (PartInitException e) {
				Log.error("Error opening Atlas interpreter", e);
			}
		}

		return null;
	}

}
