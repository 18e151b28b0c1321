/*
 * Checks the interpreter plugin's workspace-facing pieces against real projects: the property
 * tester and the init file, a headless script run, and the command that opens interpreter views.
 * Projects come from InterpreterViewTest.project with the listed natures and stay in the
 * workspace. captured swaps standard output for a buffer, so what a script prints can be asserted.
 * The last test changes which projects are mapped and sets every project back to unmapped when it
 * passes.
 */
package com.garravik.atlas.tests.interpreter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.tools.ToolProvider;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.TestExpression;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;
import org.osgi.framework.Bundle;

import com.garravik.atlas.core.index.ProjectPropertiesUtil;
import com.garravik.atlas.java.interpreter.InterpreterProjectPropertiesUtil;
import com.garravik.atlas.java.interpreter.ScriptLauncher;
import com.garravik.atlas.java.interpreter.views.AtlasInterpreter;
import com.garravik.atlas.tests.shell.ShellPartsTest;

/** The interpreter's init file, property tester, headless script run and Open Atlas Interpreter. */
public class InterpreterJobsTest {

	private static boolean test(IProject p, String property) throws Exception {
		// Tests property in the interpreter plugin's namespace, with the project as the
		// evaluation's default variable.
		TestExpression e = new TestExpression("com.garravik.atlas.java.interpreter", property, null, null);
		// Only TRUE counts; FALSE and NOT_LOADED both give false.
		return e.evaluate(new EvaluationContext(null, p)) == EvaluationResult.TRUE;
	}

	@Test
	public void initFileAndPropertyTester() throws Exception {
		IProject toolbox = InterpreterViewTest.project("interpInit", "org.scala-ide.sdt.core.scalanature",
				"org.eclipse.jdt.core.javanature");
		IProject scalaOnly = InterpreterViewTest.project("interpScala", "org.scala-ide.sdt.core.scalanature");
		// Scala plus Java natures make a toolbox project; Scala alone does not.
		assertTrue(test(toolbox, "isAtlasToolboxProject"));
		assertFalse(test(scalaOnly, "isAtlasToolboxProject"));
		assertFalse(test(toolbox, "initFileExists"));
		// Before the file exists, the init code is the default text.
		assertEquals(InterpreterProjectPropertiesUtil.DEFAULT_INIT, InterpreterProjectPropertiesUtil.getInitCode(toolbox));
		InterpreterProjectPropertiesUtil.createInitFile(toolbox);
		assertTrue(test(toolbox, "initFileExists"));
		assertTrue(toolbox.getFile("jatlasInit.scala").exists());
		String text = new String(Files.readAllBytes(InterpreterProjectPropertiesUtil.getInitFile(toolbox).toPath()));
		// The created file is a comment header followed by the default code.
		assertTrue(text.startsWith("/*") && text.endsWith(InterpreterProjectPropertiesUtil.DEFAULT_INIT));
		assertTrue(InterpreterProjectPropertiesUtil.getInitCode(toolbox).contains("import com.garravik.atlas.core.query.Q\n"));
		// reading it leaves no open file behind
		assertEquals(0, ShellPartsTest.openFiles(InterpreterProjectPropertiesUtil.getInitFile(toolbox)));
	}

	/**
	 * Redirects both System.out and Scala's Console.out, which Scala's println writes to, and
	 * restores System.out even when r throws; returns everything printed.
	 */
	private static String captured(Runnable r) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Autoflush, so the output is in the buffer by the time it is read.
		System.setOut(new PrintStream(bytes, true));
		try {
			scala.Console.withOut(System.out, () -> {
				r.run();
				return null;
			});
		} finally {
			System.setOut(old);
		}
		return bytes.toString();
	}

	@Test
	public void scriptLauncherRunsScriptOnProject() throws Exception {
		// a project whose output folder holds a compiled class
		IProject p = InterpreterViewTest.project("interpLaunch", "org.scala-ide.sdt.core.scalanature");
		Path dir = p.getLocation().toFile().toPath(), src = dir.resolve("src/demo/Greeter.java");
		Files.createDirectories(src.getParent());
		Files.writeString(src, "package demo; public class Greeter { public static String hi() { return \"hi from out\"; } }");
		// .classpath names out as the output folder, where the javac run below places
		// demo/Greeter.class.
		Files.writeString(dir.resolve(".classpath"), "<classpath><classpathentry kind=\"output\" path=\"out\"/></classpath>");
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.resolve("out").toString(), src.toString());
		// The script prints the plugin's bundle name and Greeter.hi(), so it passes only if both
		// the plugin and the project's output folder are on the script's classpath.
		String script = "println(\"launched \" + com.garravik.atlas.java.interpreter.Activator.getDefault().getBundle().getSymbolicName()"
				+ " + \", \" + demo.Greeter.hi())";
		IApplicationContext context = new IApplicationContext() {
			// The launcher receives the script and the project name as its two application
			// arguments.
			public Map getArguments() { return Collections.singletonMap("application.args", new String[] { script, p.getName() }); }
			public void applicationRunning() {}
			public String getBrandingApplication() { return null; }
			public String getBrandingName() { return null; }
			public String getBrandingDescription() { return null; }
			public String getBrandingId() { return null; }
			public String getBrandingProperty(String key) { return null; }
			public Bundle getBrandingBundle() { return null; }
			public void setResult(Object result, IApplication application) {}
		};
		// result[0] holds the exit code and result[1] the captured output.
		Object[] result = new Object[2];
		// on the UI thread, which the launcher's progress dialog needs
		InterpreterViewTest.ui(() -> result[1] = captured(() -> {
			try {
				result[0] = new ScriptLauncher().start(context);
			} catch (Exception e) {
				// A Runnable cannot throw checked exceptions, so they are wrapped.
				throw new RuntimeException(e);
			}
		}));
		String out = (String) result[1];
		assertEquals(IApplication.EXIT_OK, result[0]);
		assertTrue(out, out.contains("launched com.garravik.atlas.java.interpreter, hi from out"));
	}

	@Test
	public void openInterpreterShowsChooserOrOneViewPerMappedScalaProject() throws Exception {
		IProject first = InterpreterViewTest.project("interpOpenA", "org.scala-ide.sdt.core.scalanature");
		IProject second = InterpreterViewTest.project("interpOpenB", "org.scala-ide.sdt.core.scalanature");
		IProject plain = InterpreterViewTest.project("interpOpenPlain");
		List<IProject> all = Arrays.asList(ResourcesPlugin.getWorkspace().getRoot().getProjects());
		// Every project is unmapped first, so no Scala project is mapped when the command first
		// runs.
		ProjectPropertiesUtil.setIndexingEnabledAndDisabled(Collections.emptyList(), all, true);
		IViewReference[] views = new IViewReference[3];
		InterpreterViewTest.ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
			try {
				// no mapped Scala project: the project chooser
				handlers.executeCommand("com.garravik.atlas.java.interpreter.openInterpreter", null);
				// The chooser view is found by its primary id alone, without a secondary id.
				views[0] = page.findViewReference(InterpreterViewTest.VIEW);
				// After mapping, the command opens one view per mapped Scala project, with the
				// project name as the secondary id; the plain project gets none.
				ProjectPropertiesUtil.setIndexingEnabledAndDisabled(List.of(first, second, plain), List.of(), true);
				handlers.executeCommand("com.garravik.atlas.java.interpreter.openInterpreter", null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			views[1] = page.findViewReference(InterpreterViewTest.VIEW, first.getName());
			views[2] = page.findViewReference(InterpreterViewTest.VIEW, second.getName());
			assertNull(page.findViewReference(InterpreterViewTest.VIEW, plain.getName()));
			assertEquals("Atlas Interpreter (interpOpenB)", page.getActivePart().getTitle());
			// the chooser's logo goes with its view
			Label logo = (Label) ((Composite) ((AtlasInterpreter) views[0].getPart(false)).parent().getChildren()[0]).getChildren()[0];
			// The chooser's logo is the first label inside the first child composite of the view's
			// parent; hiding all three views must dispose its image.
			Image image = logo.getImage();
			for (IViewReference v : views)
				page.hideView(v);
			assertTrue(image.isDisposed());
		});
		// Checked outside the UI lambda that filled the array.
		assertTrue(views[0] != null && views[1] != null && views[2] != null);
		// Sets every project back to unmapped; this line is reached only when the test passes.
		ProjectPropertiesUtil.setIndexingEnabledAndDisabled(List.of(), all, true);
	}
}
