/*
 * Drives the interpreter view for a project that has the Scala and Java natures. Its output and
 * command text fields are found by walking the workbench shell's widget tree. Commands are sent by
 * setting the command text and firing the default-selection event that Enter would fire. enter
 * then polls the output on the UI thread until the expected text shows up. The project, view and
 * fields are static, set once in open before any test, and the view is hidden after all tests.
 */
package com.garravik.atlas.tests.interpreter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.Supplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.garravik.atlas.java.interpreter.Activator;
import com.garravik.atlas.tests.views.ElementDetailTest;
import com.garravik.atlas.java.interpreter.views.AtlasInterpreter;

/** The Atlas Interpreter view of a Scala project: lines, special commands, completion and history. */
public class InterpreterViewTest {
	/**
	 * The view is shown with the project name as its secondary id, so each project gets its own
	 * instance of this view.
	 */
	static final String VIEW = "com.garravik.atlas.java.interpreter.views.AtlasInterpreter";
	private static IProject project;
	private static AtlasInterpreter view;
	private static Text input, output;

	/** @return an open project with the given natures */
	public static IProject project(String name, String... natures) throws Exception {
		// Nothing checks whether the project exists before create, so each name must be new in the
		// workspace.
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		IProjectDescription d = ResourcesPlugin.getWorkspace().newProjectDescription(name);
		d.setNatureIds(natures);
		p.create(d, null);
		p.open(null);
		return p;
	}

	static void ui(Runnable r) {
		ElementDetailTest.ui(r);
	}

	@BeforeClass
	public static void open() throws Exception {
		project = project("interp", "org.scala-ide.sdt.core.scalanature", "org.eclipse.jdt.core.javanature");
		ui(() -> {
			try {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				// VIEW_ACTIVATE brings the view to the front, so its widgets are visible when find
				// checks isVisible right after.
				view = (AtlasInterpreter) page.showView(VIEW, project.getName(), IWorkbenchPage.VIEW_ACTIVATE);
				// The search starts at the window's shell, so it covers every part of the page,
				// not just this view.
				find(page.getWorkbenchWindow().getShell());
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions, so any failure is wrapped.
				throw new RuntimeException(e);
			}
		});
	}

	/** Finds the console: an output area over a command field. */
	private static void find(Control c) {
		// The loop over siblings keeps going after a match, so a later visible read-only Text in
		// tree order overwrites an earlier one.
		if (c instanceof Text && (c.getStyle() & SWT.READ_ONLY) != 0 && c.isVisible()) {
			output = (Text) c;
			// The command field must be the second child of the output area's parent.
			input = (Text) c.getParent().getChildren()[1];
		} else if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) find(child);
		}
	}

	@AfterClass
	public static void close() {
		ui(() -> view.getSite().getPage().hideView(view));
	}

	private static String enter(String line, String expected) throws InterruptedException {
		ui(() -> {
			input.setText(line);
			// Default selection is the event a single-line Text fires on Enter, and the view's
			// listener evaluates the line on it.
			input.notifyListeners(SWT.DefaultSelection, new Event());
		});
		// The wait is capped at 90 seconds, polling every 200 ms, and the assertion below reports
		// the whole output if the text never appears.
		long end = System.currentTimeMillis() + 90_000;
		// A one-element array lets the UI-thread lambda hand the output text back to this thread.
		String[] text = new String[1];
		do {
			Thread.sleep(200);
			ui(() -> text[0] = output.getText());
		} while (!text[0].contains(expected) && System.currentTimeMillis() < end);
		assertTrue(line + " gave: " + text[0], text[0].contains(expected));
		return text[0];
	}

	@Test
	public void evaluatesLinesAndSpecialCommands() throws Exception {
		// 6 * 7 is evaluated to 42, and the interpreter echoes the new value with its inferred
		// type.
		enter("val answer = 6 * 7", "answer: Int = 42");
		enter("println(\"printed \" + answer)", "printed 42");
		enter(":help", "Special commands start with");
		enter(":listVars", "Variables and methods defined in this interpreter");
		enter(":x", "Command not recognized");
		// Edge.DECLARES is expected to print as Declares.
		enter("Edge.DECLARES", "Declares");
		// Each get reads the history on the UI thread again, so later calls see changes made
		// since.
		Supplier<String> history = () -> {
			String[] h = new String[1];
			ui(() -> h[0] = view.getHistory());
			return h[0];
		};
		// An evaluated line is recorded with a trailing newline.
		assertTrue(history.get(), history.get().contains("val answer = 6 * 7\n"));
		// Special commands such as :help are not recorded in the history.
		assertTrue(history.get().indexOf(":help") < 0);
		// History is kept per project, in a file named after the project under the plug-in's state
		// location.
		assertTrue(Activator.getDefault().getStateLocation().append("interpreterHistory/interp.history").toFile().isFile());
		enter(":restart", "restarted");
		// After the restart, definitions from before it, such as answer, are gone.
		enter("answer", "not found: value answer");
		ui(() -> {
			input.setText(":cl");
			Event tab = new Event();
			tab.detail = SWT.TRAVERSE_TAB_NEXT;
			// A Tab traversal on the field completes the special-command prefix ":cl" to ":clear".
			input.notifyListeners(SWT.Traverse, tab);
			assertEquals(":clear", input.getText());
			input.notifyListeners(SWT.DefaultSelection, new Event());
		});
		// Clearing may finish after the event returns, so the empty history is polled for up to 10
		// seconds.
		long end = System.currentTimeMillis() + 10_000;
		while (!history.get().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(100);
		assertEquals("", history.get());
		// The interpreter still evaluates new lines after the history is cleared.
		enter("val after = 1", "after: Int = 1");
	}

	@Test
	public void namesSwtClasses() throws Exception {
		// SWT classes must be on the interpreter's class path for this to compile.
		enter("classOf[org.eclipse.swt.widgets.Display].getName", "String = org.eclipse.swt.widgets.Display");
	}
}
