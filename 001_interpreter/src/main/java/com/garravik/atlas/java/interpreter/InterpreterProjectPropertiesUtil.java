package com.garravik.atlas.java.interpreter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Scanner;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Helpers for the per-project interpreter init file (locating, creating and reading it) and a
 * property tester for the interpreter's menu conditions.
 */
public class InterpreterProjectPropertiesUtil {
	
	/**
	 * Default init code for a new interpreter.  When a new init file is created
	 * this is the code that is written to it; it is also used when no init file exists.
	 */
	public static final String DEFAULT_INIT = 
				"import com.garravik.atlas.core.query.Q\n" +
				"import com.garravik.atlas.core.xcsg.XCSG\n" +
				"import com.garravik.atlas.core.query.Attr\n" +
				"import com.garravik.atlas.core.query.Attr.Edge\n" +
				"import com.garravik.atlas.core.query.Attr.Node\n" +
				"import com.garravik.atlas.core.script.Common._\n" +
				"import com.garravik.atlas.java.interpreter.lib.Common._\n" +
				"import com.garravik.atlas.core.db.Accuracy._\n" +
				"import com.garravik.atlas.core.db.graph.Graph";
	
	private static final String DEFAULT_COMMENT =
				"/*\n" +
				" * This is an initialization file for the Atlas Interpreter view.  Each time an Interpreter linked\n" +
				" * with this project is opened or restarted, the code in this file will be run as scala code.  Below\n" +
				" * is included the default initialization code for the interpreter.  As long as this file exists only\n" +
				" * the code in this file will be run on interpreter startup; this default code will not be run if you\n" +
				" * remove it from this file.\n" + 
				" * \n" +
				" * You do not need to put initialization code in a scala object or class.\n" +
				" */\n";
	/**
	 * Gets the initialization code file
	 * @param project - a project to reference (project root directory)
	 * @return the file for the jatlas init file.
	 */
	public static File getInitFile(IProject project) {
		// The file is always jatlasInit.scala at the project's root directory on disk.
		return project.getLocation().append("jatlasInit.scala").toFile();
	}

	/**
	 * Creates the initialization code file
	 * @param project - a project to reference (project root directory)
	 * @throws IOException 
	 */
	public static void createInitFile(IProject project) throws IOException {
		File file = getInitFile(project);
		// FileOutputStream replaces any existing init file, so earlier edits to it are lost; the
		// header comment is written ahead of the default imports.
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		out.write(DEFAULT_COMMENT.getBytes());
		out.write(DEFAULT_INIT.getBytes());
		out.close();
		try {
			// The file is written through java.io, so the workspace must be refreshed before it
			// shows up; if the refresh fails, the file is still on disk.
			project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		} catch (CoreException e) {
			// a failed refresh is ignored
		}
	}

	/**
	 * Gets the initialization code
	 * @param project - a project to locate init file for
	 * @return the initialization code
	 */
	public static String getInitCode(IProject project) {
		File init = getInitFile(project);
		try {
			Scanner scanner = new Scanner(init);
			String code = "";
			// hasNext looks for a token, so reading stops once only whitespace remains and
			// trailing blank lines are dropped; every line that is kept ends with "\n".
			while (scanner.hasNext()) {
				code += scanner.nextLine() + "\n";
			}
			scanner.close();
			return code;
		} catch (FileNotFoundException e) {
			// Without an init file the interpreter still gets the default imports, without the
			// header comment.
			return DEFAULT_INIT;
		}
	}

	/**
	 * The receiver must be IAdaptable or a ClassCastException is thrown; a closed project, or one
	 * that does not adapt to IProject, always tests false.
	 */
	public static class InterpreterProjectPropertyTester extends PropertyTester {
		@Override
		public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
			IAdaptable adaptableReceiver = (IAdaptable) receiver;
			IProject project = adaptableReceiver.getAdapter(IProject.class);
			if (project != null && project.isOpen()) {
				if ("initFileExists".equals(property)) {
					File initFile = getInitFile(project);
					return initFile.exists();
				} else if ("isAtlasToolboxProject".equals(property)) {
					try {
						// Either Scala nature id counts, but a Java nature is also required.
						boolean hasScalaNature = project.hasNature("org.scala-ide.sdt.core.scalanature") || 
								project.hasNature("ch.epfl.lamp.sdt.core.scalanature");
						boolean hasJavaNature = project.hasNature("org.eclipse.jdt.core.javanature");
						if(hasScalaNature && hasJavaNature){
							return true;
						} else {
							return false;
						}
					} catch (CoreException e) {
						throw new RuntimeException(e);
					}
				} else {
					// An unknown property name throws rather than testing false.
					throw new IllegalArgumentException("Property \"" + property + "\" not handled by InterpreterProjectPropertyTester");
				}
			}
			return false;
		}
	}
}
