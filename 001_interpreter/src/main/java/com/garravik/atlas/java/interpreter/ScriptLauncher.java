/*
 * Runs an Atlas script as a headless Eclipse application. It reads the script and a project name
 * from the launch arguments and loads the index when autoload is enabled. It then sets the
 * headless system property and calls `RunScript.run(projectName, script)` through reflection.
 * Finally it saves the workspace and returns `EXIT_OK`. The index is loaded before the script
 * runs, and the workspace is saved only after the script returns.
 */
package com.garravik.atlas.java.interpreter;

import com.garravik.atlas.core.log.Log;
import com.garravik.atlas.core.indexing.IndexingUtil;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Headless application that runs an Atlas script and then saves the workspace.
 */

public class ScriptLauncher implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Log.info("Running Atlas script in headless mode.\nMax heap: " + Runtime.getRuntime().maxMemory() / 1024 / 1024 + " MB");
		String[] args = (String[]) context.getArguments().get("application.args");
		
		String script = null;
		// Both arguments are optional. With no arguments, `script` and `projectName` stay null and
		// are passed to `run` as null. For example, the arguments `["a.scala", "Proj"]` give
		// script `a.scala` and project `Proj`.
		if(args.length > 0){
			script = args[0];
		}
		
		String projectName = null;
		if(args.length > 1){
			projectName = args[1];
		}
		
		StringBuilder argLog = new StringBuilder();
		for(String a : args){
		    argLog.append(a);
		    argLog.append("\n");
		}
		Log.info("Atlas headless mode, Arguments: \n" + argLog.toString());
	    // The returned workspace is discarded; the call only runs for its effect before the index
	    // is loaded.
	    ResourcesPlugin.getWorkspace();
	    
	    if (IndexingUtil.autoLoadEnabled()) {
	    	if (IndexingUtil.headlessLoad()) {
	    		Log.info("Index loaded");
	    	} else {
	    		Log.warning("Index not present or failed to load");
	    	}
	    } else {
	    	Log.info("Index autoload is disabled; proceeding without trying to load.");
	    }

	    // marks the run as headless
	    System.setProperty("sdtcore.headless", Boolean.TRUE.toString());
	    
		// run the script through reflection
		Class.forName("com.garravik.atlas.java.interpreter.RunScript").getMethod("run", String.class, String.class).invoke(null, projectName, script);

		// This is reached only when the reflective call returns normally. An exception thrown by
		// the script comes out of `invoke` and propagates from `start`, so the workspace is not
		// saved.
		saveWorkspace();
		Log.info("Atlas headless mode: shutting down");

		return IApplication.EXIT_OK;
	}

	private void saveWorkspace() {
		// save the workspace once the script has run
		Log.info("Atlas headless mode: saving workspace");
		// Collects the save result or the failure status, so that a single `isOK` check afterwards
		// covers both outcomes.
		final MultiStatus status = new MultiStatus("com.garravik.atlas.java.interpreter", IStatus.OK, "Shutting down", null);
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				try {
					IWorkspace workspace = ResourcesPlugin.getWorkspace();
					status.merge(workspace.save(true, monitor));
				} catch (CoreException e) {
					status.merge(e.getStatus());
				}
			}
		};

		try {
			// With fork and cancelable both false, the save runs in the calling thread and cannot
			// be cancelled. The dialog has no parent shell.
			new ProgressMonitorDialog(null).run(false, false, runnable);
			if (!status.isOK()) {
				// Save problems are only logged, and `start` still returns `EXIT_OK`.
				Log.error("Error while shutting down: " + status.toString(), status.getException());
			}
		} catch (Exception e) {
			Log.error("Error while shutting down", e);
		}
	}

	@Override
	public void stop() {
		// do nothing
	}

}
