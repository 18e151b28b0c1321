/*
 * Drives the Atlas Shell view opened once in open. Tests run in name order, and later tests rely
 * on earlier ones. For example, answer from b_commands is listed in c_specialCommands and must be
 * gone after e_restart, and "4 + 4" pasted in d_paste must be in the history saved by
 * f_historySavedAndLogoFreedOnClose. eval runs code on the shared evaluator from the test thread,
 * while special and every widget call go through ui on the UI thread. The view's private methods
 * and fields are reached by reflection through invoke and field. Restarts are detected by waiting
 * until the evaluator's initializationOutput becomes a different object.
 */
package com.garravik.atlas.tests.shell;

import static com.garravik.atlas.tests.dialogs.SettingsDialogsTest.button;
import static com.garravik.atlas.tests.views.ElementDetailTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garravik.atlas.ui.shell.FormattingUtil;
import com.garravik.atlas.ui.shell.codeCompletion.IAtlasShellCodeSuggestor;
import com.garravik.atlas.ui.shell.commandHistory.AtlasShellHistoryProvider;
import com.garravik.atlas.ui.shell.commandHistory.IAtlasShellHistoryProvider;
import com.garravik.atlas.ui.shell.evaluator.AtlasShellCommandEvaluator;
import com.garravik.atlas.ui.shell.evaluator.CodeSegment;
import com.garravik.atlas.ui.shell.evaluator.CodeSegment.CodeSegmentStatus;
import com.garravik.atlas.ui.shell.views.AtlasConsoleView;
import com.garravik.atlas.ui.shell.views.AtlasShellCommandField;
import com.garravik.atlas.ui.shell.views.SettingsDialog;
import com.garravik.atlas.ui.shell.views.ShellOutputWindow;
import com.garravik.atlas.ui.status.AtlasStatusTracker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.ui.PlatformUI;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The Atlas Shell view: its init script, then, behind the licence check, commands, special commands, paste, restart,
 * a bundle added in Settings and the history saved on close. The evaluator and the field are driven directly.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShellViewTest {

	private static AtlasConsoleView view;
	private static AtlasShellCommandEvaluator evaluator;
	private static StyledText field;

	/** Runs task on the UI thread; what it throws is thrown here (the workbench would only log it). */
	public static <T> T ui(Callable<T> task) {
		// One slot holds the task's result and the other what it threw, since the Runnable given
		// to syncExec can neither return a value nor throw checked exceptions.
		Object[] result = new Object[2];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = task.call();
			} catch (Throwable t) {
				result[1] = t;
			}
		});
		// Errors, which include failed assertions, and unchecked exceptions are rethrown
		// unchanged, so a check inside a task fails the test as usual. Checked exceptions are
		// wrapped.
		if (result[1] instanceof Error)
			throw (Error) result[1];
		if (result[1] instanceof RuntimeException)
			throw (RuntimeException) result[1];
		if (result[1] != null)
			throw new RuntimeException((Throwable) result[1]);
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	static Object invoke(Object target, String name, Object... args) throws Exception {
		// Only methods declared by the target's own class are searched, not inherited ones. The
		// first one with the right name and argument count is used, so overloads with the same
		// count cannot be told apart.
		for (Method m : target.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				// setAccessible lets private methods be called.
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Object initOutput() throws Exception {
		// Callers compare the returned object by identity to see whether the init script has run
		// again.
		return field(evaluator, "initializationOutput");
	}

	@BeforeClass
	public static void open() throws Exception {
		view = ui(() -> (AtlasConsoleView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("com.garravik.atlas.ui.shell.views.AtlasShell"));
		evaluator = ui(() -> (AtlasShellCommandEvaluator) invoke(view, "getCmdEvaluator"));
		field = ui(() -> (StyledText) invoke(view, "getInputCmdField"));
		// Waits up to 1200 × 100 ms, which is 2 minutes, for the evaluator to report any status
		// after its init script.
		for (int i = 0; i < 1200 && evaluator.getStatus() == null; i++) {
			Thread.sleep(100);
		}
	}

	private static CodeSegment eval(String command) {
		// The segment carries both the command and, once evaluated, its status and result.
		CodeSegment segment = new CodeSegment(command);
		evaluator.evaluate(segment);
		return segment;
	}

	private static CodeSegment special(String command) {
		return ui(() -> {
			// updateCodeExecution builds the segment for the command, and requestSplCmdExecution
			// runs it as a special command.
			CodeSegment segment = view.updateCodeExecution(command);
			view.requestSplCmdExecution(segment);
			return segment;
		});
	}

	@Test
	public void a_initScriptRunsAndLicenceStops() {
		// The init script succeeded and printed no error, yet the field stays disabled and the
		// evaluator paused until the licence check passes.
		assertEquals("Success", evaluator.getStatus());
		assertFalse(evaluator.getInitializationOutput(), evaluator.getInitializationOutput().contains("error"));
		assertFalse(ui(() -> field.isEnabled()));
		assertTrue(evaluator.isPaused());
	}

	@Test
	public void b_commands() {
		// The parentheses make 1 + 1 evaluate first, giving "hi2" rather than "hi11".
		CodeSegment s = eval("println(\"hi\" + (1 + 1))");
		assertEquals(CodeSegmentStatus.SUCCESS, s.getStatus());
		assertTrue(s.getResult(), s.getResult().contains("hi2"));
		s = eval("val answer = 6 * 7");
		assertTrue(s.getResult(), s.getResult().contains("answer: Int = 42"));
		s = eval("universe");
		assertTrue(s.getResult(), s.getResult().contains("Q"));
		// Assigning a String to an Int fails to compile, which sets FAILURE and reports a type
		// mismatch.
		s = eval("val bad: Int = \"x\"");
		assertEquals(CodeSegmentStatus.FAILURE, s.getStatus());
		assertTrue(s.getResult(), s.getResult().contains("type mismatch"));
	}

	@Test
	public void b_swtClassesCompile() {
		CodeSegment s = eval("classOf[org.eclipse.swt.widgets.Display].getName");
		assertTrue(s.getResult(), s.getResult().contains("String = org.eclipse.swt.widgets.Display"));
	}

	@Test
	public void c_specialCommands() {
		// A bare ":" gives the short list of special commands, while ":help" gives the detailed
		// text. Both must match exactly.
		assertEquals(FormattingUtil.SPECIAL_CMDS_INFO_MSG, special(":").getResult());
		assertEquals(FormattingUtil.HELP_DETAILED_TEXT, special(":help").getResult());
		// answer was defined in b_commands, which runs earlier.
		assertTrue(special(":listvars").getResult().contains("answer : Int"));
		CodeSegment unknown = special(":x");
		assertEquals(CodeSegmentStatus.FAILURE, unknown.getStatus());
		assertTrue(unknown.getResult().startsWith(FormattingUtil.SPL_CMD_ERROR_MSG));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void d_paste() throws Exception {
		String left = ui(() -> {
			Clipboard clipboard = new Clipboard(Display.getDefault());
			Transfer[] text = { TextTransfer.getInstance() };
			// Pasting three lines runs the first two and leaves the unfinished last line in the
			// field. Pasting "4 + 4\n" runs it and leaves the field empty, so the result is "3 +
			// 3|".
			clipboard.setContents(new Object[] { "1 + 1\n2 + 2\n3 + 3" }, text);
			field.setText("");
			field.paste();
			String last = field.getText();
			clipboard.setContents(new Object[] { "4 + 4\n" }, text);
			field.setText("");
			field.paste();
			clipboard.dispose();
			return last + "|" + field.getText();
		});
		assertEquals("3 + 3|", left);
		IAtlasShellHistoryProvider history = ui(() -> (IAtlasShellHistoryProvider) invoke(view, "getHistoryProvider"));
		List<String> commands = history.getCommandHistory();
		// Only the last three history entries are checked, and "3 + 3" is not among them because
		// it was never run.
		assertEquals(List.of("1 + 1", "2 + 2", "4 + 4"), commands.subList(commands.size() - 3, commands.size()));
	}

	private static String keyUp(int keyCode, int stateMask) {
		// The KeyUp event goes straight to the field's listeners, and the returned text shows what
		// they did.
		Event e = new Event();
		e.keyCode = keyCode;
		e.stateMask = stateMask;
		field.notifyListeners(SWT.KeyUp, e);
		return field.getText();
	}

	@Test
	public void d_keys() throws Exception {
		String keys = ui(() -> {
			// an arrow key in the output area, Ctrl+Enter, then the down arrow in completion mode
			field.notifyListeners(SWT.FocusOut, new Event());
			field.setText("");
			Event e = new Event();
			e.widget = field;
			e.keyCode = SWT.ARROW_UP;
			((KeyListener) field(view, "globalKeyListenerForShell")).keyPressed(new KeyEvent(e));
			String arrow = field.getText();
			field.setText("1 + 2");
			// Ctrl+Enter leaves "1 + 2" in the field.
			String ctrlEnter = keyUp(SWT.CR, SWT.CTRL);
			((AtlasShellCommandField) field).setCodeSuggestor(new IAtlasShellCodeSuggestor() {
				public String getCurrentSuggestion(String text) { return "current"; }
				public String getNextSuggestion(String text) { return "next"; }
				public String getPrevSuggestion(String text) { return "prev"; }
				public List<String> getAllSuggestions(String text) { return List.of(); }
			});
			// The field's key listener may be wrapped in a TypedListener. Its private
			// completionMode flag is set so the down arrow asks the suggestor for its next
			// suggestion.
			for (Listener l : field.getListeners(SWT.KeyUp)) {
				Object listener = l instanceof TypedListener ? ((TypedListener) l).getEventListener() : l;
				if (listener.getClass().getSimpleName().equals("InputFieldKeyListener")) {
					Field mode = listener.getClass().getDeclaredField("completionMode");
					mode.setAccessible(true);
					mode.setBoolean(listener, true);
				}
			}
			String next = keyUp(SWT.ARROW_DOWN, 0);
			// Escape, removing the suggestor and clearing the text leave the field clean for the
			// tests that follow.
			keyUp(SWT.ESC, 0);
			((AtlasShellCommandField) field).setCodeSuggestor(null);
			field.setText("");
			return arrow.length() + "|" + ctrlEnter + "|" + next;
		});
		assertEquals("0|1 + 2|next", keys);
	}

	@Test
	public void d_outputAndFonts() throws Exception {
		ShellOutputWindow output = ui(() -> (ShellOutputWindow) invoke(view, "getConsoleOutput"));
		String disposed = ui(() -> {
			output.showStatusMessage("status", null);
			output.markObsoleteCommands(true);
			// Each change of font size disposes the fonts made for the previous size. So the view,
			// label and input fonts read at 14 must all be disposed once the size is 15.
			view.setFontSize(14);
			Font zoomed = view.getFont();
			Font label = ((Label) field(view, "inputLabel")).getFont();
			Font input = field.getFont();
			view.setFontSize(15);
			Shell shell = new Shell();
			// A second output window on a throwaway shell checks that it reports itself disposed
			// after dispose.
			ShellOutputWindow other = new ShellOutputWindow(shell, SWT.NONE, view);
			other.dispose();
			boolean released = other.isDisposed();
			shell.dispose();
			return zoomed.isDisposed() + " " + label.isDisposed() + " " + input.isDisposed() + " " + released;
		});
		assertEquals("true true true true", disposed);
	}

	/** Restarts the shell as its toolbar does and waits for the init script's new output. */
	private static void restartShell() throws Exception {
		Object before = initOutput();
		// Entering ":restart" through the field's own evaluate method follows the same path as the
		// toolbar.
		ui(() -> invoke(field, "evaluate", ":restart"));
		// The loop ends when the init output is a new object or after 2 minutes.
		for (int i = 0; i < 1200 && initOutput() == before; i++) {
			Thread.sleep(100);
		}
	}

	private static boolean statusLinkShown(Control c) {
		// The search is depth-first and returns true at the first Link anywhere below that
		// mentions "licence".
		if (c instanceof Link) {
			return ((Link) c).getText().contains("licence");
		}
		for (Control child : c instanceof Composite ? ((Composite) c).getChildren() : new Control[0]) {
			if (statusLinkShown(child)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void e_initScriptErrorShown() throws Exception {
		String init = evaluator.getInitScript();
		// The first line prints, and the second fails to compile with a type mismatch.
		evaluator.saveInitScript("println(\"first\")\nval x: Int = \"s\"");
		try {
			restartShell();
			assertTrue(initOutput().toString(), initOutput().toString().contains("type mismatch"));
		} finally {
			// The original script is restored even if the assertion fails, so later restarts run
			// it again.
			evaluator.saveInitScript(init);
		}
	}

	@Test
	public void e_restart() throws Exception {
		restartShell();
		// answer, defined before the restart, is no longer known after it.
		CodeSegment s = eval("answer");
		assertEquals(CodeSegmentStatus.FAILURE, s.getStatus());
		assertTrue(s.getResult(), s.getResult().contains("not found"));
		// the status link shows the status sent again
		Control output = ui(() -> (Control) invoke(view, "getConsoleOutput"));
		ui(() -> {
			// The status is pushed to the view again, and the link is polled for up to 50 × 100
			// ms, which is 5 seconds.
			AtlasStatusTracker.pushStatusMessage(view);
			return null;
		});
		boolean shown = false;
		for (int i = 0; i < 50 && !shown; i++) {
			Thread.sleep(100);
			shown = ui(() -> statusLinkShown(output));
		}
		assertTrue(shown);
	}

	private static Thread evaluatorThread() throws Exception {
		// Waits up to 10 seconds for the evaluator thread to start. get throws if no live thread
		// has the evaluator's thread name.
		for (int i = 0; i < 100 && !evaluator.isAlive(); i++) {
			Thread.sleep(100);
		}
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(evaluator.getThreadName()))
				.findFirst().get();
	}

	@Test
	public void e_restartAndInterruptEndTheThread() throws Exception {
		Thread old = evaluatorThread();
		Object before = initOutput();
		// Restarting must end the old evaluator thread within the 5-second join once the new init
		// output appears.
		evaluator.restart();
		for (int i = 0; i < 1200 && initOutput() == before; i++) {
			Thread.sleep(100);
		}
		old.join(5000);
		assertFalse(old.isAlive());
		evaluatorThread();
		// Interrupting the new thread must succeed. The shell is then restarted so
		// f_historySavedAndLogoFreedOnClose finds it working.
		assertTrue(evaluator.interruptEvaluator());
		restartShell();
	}

	/** Finds the table row whose text starts with text. */
	private static TableItem row(Control c, String text) {
		if (c instanceof Table)
			for (TableItem item : ((Table) c).getItems())
				if (item.getText().startsWith(text))
					return item;
		for (Control child : c instanceof Composite ? ((Composite) c).getChildren() : new Control[0]) {
			TableItem item = row(child, text);
			if (item != null)
				return item;
		}
		return null;
	}

	@Test
	public void e_settingsDependencyAddedAndRestarted() throws Exception {
		String line = "classOf[org.eclipse.compare.CompareConfiguration].getSimpleName";
		// The bundle is not on the shell's class path yet, so the class cannot be found.
		assertEquals(CodeSegmentStatus.FAILURE, eval(line).getStatus());
		Object before = initOutput();
		Action settings = ui(() -> (Action) field(view, "importPluginAction"));
		// The action is run asynchronously so this thread is not held while the dialog is open and
		// can find and drive it.
		Display.getDefault().asyncExec(settings::run);
		Shell dialog = null;
		// Polls up to 10 seconds for a shell whose data is the settings dialog.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			dialog = ui(() -> {
				for (Shell s : Display.getDefault().getShells())
					if (s.getData() instanceof SettingsDialog)
						return s;
				return null;
			});
		}
		Shell shell = dialog;
		ui(() -> {
			// The bundle's row is selected, moved across with Add >, and confirmed with OK. That
			// change restarts the shell, which the loop below waits for.
			TableItem bundle = row(shell, "org.eclipse.compare (");
			bundle.getParent().setSelection(bundle);
			button(shell, "Add >").notifyListeners(SWT.Selection, new Event());
			button(shell, IDialogConstants.OK_LABEL).notifyListeners(SWT.Selection, new Event());
			return null;
		});
		for (int i = 0; i < 1200 && initOutput() == before; i++) {
			Thread.sleep(100);
		}
		CodeSegment s = eval(line);
		assertEquals(s.getResult(), CodeSegmentStatus.SUCCESS, s.getStatus());
		assertTrue(s.getResult(), s.getResult().contains("CompareConfiguration"));
	}

	@Test
	public void f_historySavedAndLogoFreedOnClose() {
		Image logo = ui(() -> {
			// The logo is the first Label with an image among the view's top-level children.
			for (Control c : ((Composite) field(view, "parentContainer")).getChildren())
				if (c instanceof Label && ((Label) c).getImage() != null)
					return ((Label) c).getImage();
			return null;
		});
		ui(() -> {
			// Hiding the view closes it, which saves the history and disposes the logo.
			view.getSite().getPage().hideView(view);
			return null;
		});
		AtlasShellHistoryProvider loaded = new AtlasShellHistoryProvider();
		// A new provider reads the history from the default location, so it must contain "4 + 4"
		// pasted in d_paste.
		loaded.loadHistory();
		assertTrue(loaded.getCommandHistory().contains("4 + 4"));
		assertTrue(logo.isDisposed());
	}
}
