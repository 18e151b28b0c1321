/*
 * Builds the default Scala import lines for a shell init script and reads, creates or locates that
 * script inside an Eclipse project. A static block assembles DEFAULT_INIT once from class
 * canonical names. getInitFile gives the script path, createInitFile writes the default comment
 * plus the imports there, and getInitCode reads it back or falls back to the defaults. The nested
 * property tester answers menu or handler conditions about an open project: whether the script
 * exists and whether the project has a Scala or Java nature.
 */
package com.garravik.atlas.ui.shell;

import com.garravik.atlas.core.db.Accuracy;
import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.highlight.H;
import com.garravik.atlas.core.highlight.Highlighter;
import com.garravik.atlas.core.markup.IMarkup;
import com.garravik.atlas.core.markup.Markup;
import com.garravik.atlas.core.markup.MarkupProperty;
import com.garravik.atlas.core.query.Attr;
import com.garravik.atlas.core.query.Q;
import com.garravik.atlas.core.script.Common;
import com.garravik.atlas.core.script.CommonQueries;
import com.garravik.atlas.core.xcsg.XCSG;
import com.garravik.atlas.ui.shell.internal.l10n.Messages;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Scanner;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Utilities for {@link IProject}s associated with the interpreter.
 *
 */
public class InterpreterProjectPropertiesUtil {

	/**
	 * Newline-separated Scala import lines with no trailing newline, for example "import
	 * com.garravik.atlas.core.query.Q\nimport ...Common._".
	 */
	public static final String DEFAULT_INIT;
	/**
	 * Localized header comment, written in front of DEFAULT_INIT when a new init file is created.
	 */
	private static final String DEFAULT_COMMENT;

	static {
		// The order of calls sets the order of the import lines; the ShellCommon line is appended
		// by hand because it is a literal name and not a Class object.
		StringBuilder imports = new StringBuilder();
		addClassImport(imports, Q.class, false);
		addClassImport(imports, XCSG.class, false);
		addClassImport(imports, Attr.class, false);
		addClassImport(imports, Attr.Edge.class, false);
		addClassImport(imports, Attr.Node.class, false);
		addClassImport(imports, H.class, false);
		addClassImport(imports, Highlighter.class, false);
		addClassImport(imports, IMarkup.class, false);
		addClassImport(imports, Markup.class, false);
		addClassImport(imports, MarkupProperty.class, false);
		addClassImport(imports, Color.class, false);
		addClassImport(imports, Common.class, false);
		addClassImport(imports, Common.class, true);
		addClassImport(imports, CommonQueries.class, false);
		addClassImport(imports, CommonQueries.class, true);
		// The newline is added by hand here because addClassImport is bypassed; without it this
		// import would join the previous line.
		imports.append("\n").append("import com.garravik.atlas.ui.shell.lib.ShellCommon._");
		addClassImport(imports, Accuracy.class, true);
		addClassImport(imports, Graph.class, false);
		DEFAULT_INIT = imports.toString();
		
		DEFAULT_COMMENT = Messages.Init_file_comment;
	}

	/**
	 * Adds a newline only when the builder already has text, so the result has no leading or
	 * trailing newline. With recursive true, Common.class gives "import
	 * com.garravik.atlas.core.script.Common._", the Scala wildcard form that imports its members.
	 */
	private static void addClassImport(StringBuilder builder, Class<?> importedClass, boolean recursive) {
		if (builder.length() != 0) {
			builder.append("\n");
		}
		String suffix = importedClass.getCanonicalName();
		if (recursive) {
			suffix += "._";
		}
		builder.append("import ").append(suffix);
	}

	/**
	 * @return the {@link File} corresponding to the initialization script for
	 *         the given {@code project}, whether or not such a {@link File}
	 *         actually exists
	 */
	public static File getInitFile(IProject project) {
		return project.getLocation().append(FormattingUtil.SHELL_INITIALIZATION_FILE_NAME).toFile();
	}

	/**
	 * @post getInitFile(project).exists()
	 */
	public static void createInitFile(IProject project) throws IOException {
		File initFile = getInitFile(project);
		// FileOutputStream truncates an existing file, so an existing script is replaced. The
		// comment and the imports are written back to back with no separator added, using the
		// platform default charset.
		try (OutputStream stream = new BufferedOutputStream(new FileOutputStream(initFile))) {
			stream.write(DEFAULT_COMMENT.getBytes());
			stream.write(DEFAULT_INIT.getBytes());
		}

		// synchronize workspace changes with Eclipse
		try {
			// Refreshes the project so that Eclipse sees the new file; if the refresh fails, the
			// file is still written and the error is ignored.
			project.refreshLocal(IProject.DEPTH_INFINITE, new NullProgressMonitor());
		} catch (CoreException e) {
			// nothing to do
		}
	}

	/**
	 * Returns the initialization code for the given {@code project}.
	 */
	public static String getInitCode(IProject project) {
		File initFile = getInitFile(project);
		try {
			try (Scanner scanner = new Scanner(initFile)) {
				String ret = "";
				// hasNext checks for a token, not a line, so reading stops once only whitespace
				// remains and trailing blank lines are dropped. Each line that is read gets "\n"
				// appended, so a two-line file yields "a\nb\n".
				while (scanner.hasNext()) {
					ret += scanner.nextLine() + "\n";
				}
				return ret;
			}
		} catch (FileNotFoundException e) {
			// A missing file gives the built-in imports, which have no trailing newline, unlike
			// text read from a file.
			return DEFAULT_INIT;
		}
	}

	public static class InterpreterProjectPropertyTester extends PropertyTester {

		@Override
		public boolean test(Object object, String prop, Object[] args, Object expected) {
			IProject project = ((IAdaptable) object).getAdapter(IProject.class);

			// A null or closed project gives false for every property, even one this tester does
			// not handle; args and expected are never read.
			if (project == null || !project.isOpen()) {
				return false;
			} else if ("initFileExists".equals(prop)) {
				return getInitFile(project).exists();
			} else if ("isAtlasToolboxProject".equals(prop)) {
				try {
					// Either of the two Scala nature ids counts, and the Java nature on its own is
					// enough too, so this returns true if any one of the three natures is present.
					boolean hasScalaNature = project.hasNature("org.scala-ide.sdt.core.scalanature")
							|| project.hasNature("ch.epfl.lamp.sdt.core.scalanature");
					boolean hasJavaNature = project.hasNature(FormattingUtil.JAVA_NATURE_ID);
					if (!hasScalaNature && !hasJavaNature) {
						return false;
					} else {
						return true;
					}
				} catch (CoreException e) {
					// CoreException from hasNature is wrapped as an unchecked exception because
					// test cannot declare it.
					throw new RuntimeException(e);
				}
			} else {
				// Any other property name on an open project fails loudly instead of returning
				// false.
				throw new IllegalArgumentException("Property \"" + prop + "\" not handled by InterpreterProjectPropertyTester");
			}
		}
	}
}
