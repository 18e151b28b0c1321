package com.garravik.atlas.ui.shell.views;

import com.garravik.atlas.core.log.Log;
import com.garravik.atlas.ui.shell.FormattingUtil;
import com.garravik.atlas.ui.shell.codeCompletion.IAtlasShellCodeSuggestor;
import com.garravik.atlas.ui.shell.commandHistory.IAtlasShellHistoryProvider;
import com.garravik.atlas.ui.shell.evaluator.AbstractAtlasCommandEvaluator;
import com.garravik.atlas.ui.shell.evaluator.CodeSegment;
import com.garravik.atlas.ui.shell.evaluator.CodeSegment.CodeSegmentStatus;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Console Field class. This specialized text field functions as a command input
 * field
 */
public class AtlasShellCommandField extends StyledText {
	private IAtlasShellHistoryProvider historyProvider;
	private AbstractAtlasCommandEvaluator codeEvaluator;
	private IAtlasShellCodeSuggestor codeSuggestor;

	private AtlasConsoleView parentConsole = null;
	private Composite parentComp;
	private boolean hasFocus = false;

	/**
	 * CommandField constructor
	 * 
	 * @param parentComp
	 * @param style
	 * @param parentConsole
	 */
	public AtlasShellCommandField(Composite parentComp, int style, AtlasConsoleView parentConsole) {
		super(parentComp, style);
		this.parentComp = parentComp;
		this.parentConsole = parentConsole;
		addKeyListener(new InputFieldKeyListener());
		// The focus listener's constructor fills the field with the grey help hint, so a new field
		// starts out showing the hint instead of being empty.
		addFocusListener(new InputFieldFocusListener());
	}

	/**
	 * Attaches the history provider data structure
	 */
	public void setHistoryProvider(IAtlasShellHistoryProvider historyProvider) {
		this.historyProvider = historyProvider;
	}

	/**
	 * Attach the evaluator responsible for executing commands
	 * 
	 * @param codeEvaluator
	 */
	public void setCodeEvaluator(AbstractAtlasCommandEvaluator codeEvaluator) {
		this.codeEvaluator = codeEvaluator;
	}

	/**
	 * Attach the suggestor responsible for spitting out possible completions
	 * 
	 * @param codeSuggestor
	 */
	public void setCodeSuggestor(IAtlasShellCodeSuggestor codeSuggestor) {
		this.codeSuggestor = codeSuggestor;
	}

	/**
	 * Handles the given special command segment. A segment that is not a
	 * special command is marked as failed.
	 * 
	 * @param segment
	 */
	public void notifySpecialCommand(final CodeSegment segment) {
		// Non-special segments are marked FAILURE here, and no view update is posted for them.
		if (segment.isSpecialCommand()) {
			handleSpecialCommands(SpecialCommandsConstantsUtil.getCommand(segment.getCommand()), segment);
		} else {
			// this should never happen at this point
			String errMessage = FormattingUtil.ERR_INVALID_SPL_COMMAND;
			Log.error(errMessage, new IllegalStateException(errMessage));
			segment.setResult(errMessage);
			segment.setStatus(CodeSegmentStatus.FAILURE);
		}
	}

	/**
	 * Handles local console commands like :help, :clear etc.
	 * 
	 * @param cmd
	 */
	private void handleSpecialCommands(final SpecialCommandsConstantsUtil.Command cmd, final CodeSegment codeSegment) {
		switch (cmd) {
		case SPL_CMD_HELP:
			codeSegment.setResult(FormattingUtil.SPECIAL_CMDS_INFO_MSG);
			codeSegment.setStatus(CodeSegmentStatus.SUCCESS);
			break;
		case SPL_CMD_INFO_REQUEST:
			// A colon command that is not recognised still fails, but its result also lists the
			// valid special commands.
			codeSegment.setResult(FormattingUtil.SPL_CMD_ERROR_MSG + "\n\n" + FormattingUtil.SPECIAL_CMDS_INFO_MSG);
			codeSegment.setStatus(CodeSegmentStatus.FAILURE);
			break;
		case HELP:
			// ":help" shows the evaluator's own help text, while a lone ":" shows the local list
			// of special commands.
			codeSegment.setResult(codeEvaluator.help());
			codeSegment.setStatus(CodeSegmentStatus.SUCCESS);
			break;
		case RESTART:
			if (parentConsole.restart()) {
				codeSegment.setStatus(CodeSegmentStatus.SUCCESS);
				codeSegment.setResult(FormattingUtil.SUCCESS_MSG);
			} else {
				codeSegment.setResult(FormattingUtil.ERR_RESTARTING_MSG);
				codeSegment.setStatus(CodeSegmentStatus.FAILURE);
			}
			break;
		case CLEAR:
			// The clear runs later on the UI thread, and the status is set to SUCCESS before it
			// runs. No result text is set for this command.
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					parentConsole.clearConsole(codeSegment.getCommandNumber());
					parentConsole.getCmdEvaluator().wakeUpEvalThread();
				}
			});
			
			codeSegment.setStatus(CodeSegmentStatus.SUCCESS);
			break;
		case LIST_VARS:
			List varList = codeEvaluator.listVars();
			StringBuilder varListMessage = new StringBuilder();
			// A null or empty list gives the "no variables" message. Otherwise each name goes on
			// its own line, ending with a newline.
			if(varList != null && !varList.isEmpty()){
				Iterator varListIter = varList.iterator();
				while(varListIter.hasNext()){
					// Each list element is cast to String, so a non-String element throws
					// ClassCastException.
					String varString = (String) varListIter.next();
					varListMessage.append(varString);
					varListMessage.append("\n");
				}
			}
			else{
				varListMessage.append(FormattingUtil.NO_VARS_DECLARED_MSG);
			}
			codeSegment.setResult(varListMessage.toString());
			codeSegment.setStatus(CodeSegmentStatus.SUCCESS);
			break;
		default:
			break;
		}

		// This runs for every command, including UNKNOWN, which has no result set. asyncExec runs
		// tasks in order, so for CLEAR the console is cleared before this segment's result is
		// shown.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				parentConsole.updateCodeEvaluation(codeSegment);
			}

		});

	}

	/**
	 * Handling the paste event by queuing multiple commands (if present)
	 */
	@Override
	public void paste() {
		Clipboard clipboard = new Clipboard(parentComp.getDisplay());
		TextTransfer transfer = TextTransfer.getInstance();
		Object clipContents = clipboard.getContents(transfer, DND.CLIPBOARD);
		clipboard.dispose();
		if (clipContents instanceof String) {
			String existingText = this.getText();
			Point location = this.getSelection();
			String strClipboard = (String) clipContents;

			// The selection spans x to y, and the selected text is replaced by the clipboard text.
			String beginText = existingText.substring(0, location.x); //get all text before user-selection
			String endText = existingText.substring(location.y, existingText.length()); //get all text after user-selection

			String newText = beginText + strClipboard + endText;
			// This is the length of the tail after the selection, used to put the caret just after
			// the pasted text. For example, with "abcd", the caret at 2 and "X" pasted, the text
			// is "abXcd", the tail length is 2 and the caret ends at 5 - 2 = 3.
			int fixedOffset = endText.length();

			// Blank lines are skipped. Every non-blank line but the last is evaluated at once, and
			// the last stays in the field for editing unless the text ends in a newline.
			String[] newCmndsArr = newText.split("\n");

			for (int i = 0; i < newCmndsArr.length; i++) {
				String cmd = newCmndsArr[i];
				if (cmd.trim().length() > 0) {
					if ((i < (newCmndsArr.length - 1)) || newText.endsWith("\n")) { 
						// note the special case when the single command ends in a new line
						evaluate(cmd);
						setText("");
					} else {
						setText(cmd);
					}
				}
			}

			int newTextLen = getText().length();
			// The caret moves only when the remaining text is longer than the tail that followed
			// the selection.
			if (newTextLen > fixedOffset) {
				setSelection(newTextLen - fixedOffset);
			}
		} else {
			// Non-text clipboard content falls back to the default paste.
			super.paste();
		}
	}

	/**
	 * Records the command in the history and queues it for evaluation. A
	 * restart request is handled directly.
	 * 
	 * @param cmd
	 */
	void evaluate(String cmd) {
		// The entry goes into history only when both a provider and a segment exist. In any other
		// case the error is logged.
		CodeSegment segment = parentConsole.updateCodeExecution(cmd);
		if (historyProvider != null && segment != null) {
			historyProvider.addToHistory(segment);
		} else {
			Log.error("Unable to find history provider", new Exception("No history provider"));
		}
		if (codeEvaluator != null) {
			if (segment.isSpecialCommand()) {
				// The raw input is matched exactly, so ":restart " with a trailing space is not a
				// restart.
				SpecialCommandsConstantsUtil.Command command = SpecialCommandsConstantsUtil.getCommand(cmd);
				switch (command) {
				// A restart runs right here on the calling thread and is never queued. All other
				// commands go through the evaluator's queue.
				case RESTART:
					if (parentConsole.restart()) {
						segment.setStatus(CodeSegmentStatus.SUCCESS);
						segment.setResult(FormattingUtil.SUCCESS_MSG);
					} else {
						segment.setResult(FormattingUtil.ERR_RESTARTING_MSG);
						segment.setStatus(CodeSegmentStatus.FAILURE);
					}
					break;
				default:
					codeEvaluator.appendToCommandQueue(segment);
					break;
				}
			} else {
				codeEvaluator.appendToCommandQueue(segment);
			}
		} else {
			Log.error("Failure evaluating command", new IllegalStateException("Missing code evaluator"));
		}
	}

	/**
	 * @return whether this field currently has the focus
	 */
	public boolean hasFocus() {
		return hasFocus;
	}

	/**
	 * The input field key listener class used to detect keypresses in the
	 * inputfield.
	 */
	private class InputFieldKeyListener extends KeyAdapter {
		private boolean completionMode;

		InputFieldKeyListener() {
			this.completionMode = false;
		}

		/**
		 * This is the text a completion session started from, which ESC restores.
		 */
		private String startText = "";

		@Override
		public void keyReleased(KeyEvent event) {
			super.keyReleased(event);

			if (completionMode) {
				handleKeyReleasedInCompletionMode(event);
			} else {
				handleKeyReleasedInNormalMode(event);
			}
		}

		/**
		 * Handles the key released event in completion mode. You can escape the
		 * completion mode by pressing ESCAPE
		 * 
		 * @param event
		 */
		private void handleKeyReleasedInCompletionMode(KeyEvent event) {
			if (event.keyCode == SWT.CR) {// return key
				// Return in completion mode accepts the shown suggestion. It moves the caret to
				// the end and evaluates nothing.
				setCaretOffset(getText().length());
				setCompletionMode(false);
			} else if (event.keyCode == SWT.ARROW_UP) {
				showPrevComplOption();
			} else if (event.keyCode == SWT.ARROW_DOWN) {
				showNextComplOption();
			} else if (event.keyCode == SWT.ESC) {
				revertFromComplMode();
			} else if (event.keyCode == SWT.DEL) {
				// DEL leaves completion mode but keeps the current text.
				setCompletionMode(false);
			}
		}

		/**
		 * Handle the key releases that will happen in normal mode
		 * 
		 * @param event
		 */
		private void handleKeyReleasedInNormalMode(KeyEvent event) {
			if (event.stateMask != SWT.CTRL && event.stateMask != 32) {
				if (event.keyCode == SWT.CR) { // return pressed
					String cmd = getText();
					// Return on an empty field does nothing. The field is cleared before
					// evaluation, so it is already empty while the command runs.
					if (cmd != null && !cmd.isEmpty()) {
						setText("");
						evaluate(cmd);
					}
				} else if (event.keyCode == SWT.ARROW_UP) {
					showPrevExpFromHistory();
				} else if (event.keyCode == SWT.ARROW_DOWN) {
					showNextExpFromHistory();
				}
			}
		}

		/**
		 * Retrieves the previous expression from the given command history and sets
		 * it into the field
		 * 
		 */
		private void showPrevExpFromHistory() {
			if (historyProvider != null) {
				String prevExp = historyProvider.getPrevInHistory();
				// The history entry replaces the field's text, with the caret at its end so typing
				// carries on from there.
				setText(prevExp);
				setCaretOffset(prevExp.length());
			} else {
				Log.warning("Error getting previous entry from history");
			}
		}

		/**
		 * Retrieves the next expression from the given command history and sets it
		 * into the field.
		 */
		private void showNextExpFromHistory() {
			if (historyProvider != null) {
				String nextExp = historyProvider.getNextInHistory();
				setText(nextExp);
				setCaretOffset(nextExp.length());
			} else {
				Log.warning("Error getting next entry from history");
			}
		}

		/**
		 * Retrieves the previous option from the codesuggestion list
		 */
		private void showPrevComplOption() {
			if (codeSuggestor != null) {
				String suggOption = codeSuggestor.getPrevSuggestion(startText);
				setText(suggOption);
				setCaretOffset(suggOption.length());
			} else {
				Log.warning("Error getting previous suggestion");
			}
		}

		/**
		 * Retrieves the next completion option
		 */
		private void showNextComplOption() {
			if (codeSuggestor != null) {
				String suggOption = codeSuggestor.getNextSuggestion(startText);
				setText(suggOption);
				setCaretOffset(suggOption.length());
			} else {
				Log.warning("Error getting next suggestion");
			}
		}

		/**
		 * Set the completion mode for this class
		 * 
		 * @param mode
		 */
		private void setCompletionMode(boolean mode) {
			this.completionMode = mode;
		}

		/**
		 * Quit the completion session and revert back to the original start text entered
		 */
		private void revertFromComplMode() {
			setText(startText);
			setCaretOffset(startText.length());
			setCompletionMode(false);
		}
	}

	/**
	 * Adds a focus listener to the InputField
	 */
	private class InputFieldFocusListener implements FocusListener {
		private Color colHelpTextForeground;
		private Color colCmdForeground;
		private boolean helpTextDisplayed = true;

		public InputFieldFocusListener() {
			// Grey is used for the hint and black for typed commands.
			colHelpTextForeground = new Color(parentComp.getDisplay(), 150, 150, 150);
			colCmdForeground = new Color(parentComp.getDisplay(), 0, 0, 0);
			setForeground(colHelpTextForeground);
			setText(FormattingUtil.HELP_HINT);
			helpTextDisplayed = true;

		}

		@Override
		public void focusGained(FocusEvent e) {
			hasFocus = true;
			setForeground(colCmdForeground);
			// Only the hint is removed on focus, so any text the user typed is kept.
			if (helpTextDisplayed) {
				setText("");
				helpTextDisplayed = false;
			}
		}

		@Override
		public void focusLost(FocusEvent e) {
			hasFocus = false;
			String txt = getText();
			// The hint comes back only when the field is left empty.
			if (txt == null || txt.isEmpty()) {
				setForeground(colHelpTextForeground);
				setText(FormattingUtil.HELP_HINT);
				helpTextDisplayed = true;
			}
		}
	}

	/**
	 * Special Commands Constants class
	 */
	private static class SpecialCommandsConstantsUtil {

		enum Command {
			SPL_CMD_HELP, SPL_CMD_INFO_REQUEST, HELP, RESTART, CLEAR, LIST_VARS, UNKNOWN
		}

		/**
		 * Determines the command based on the user input string
		 * 
		 * @param cmdStr
		 *            - user input string
		 * @return - a suitable command corresponding to the string
		 */
		static Command getCommand(String cmdStr) {
			// Matching is exact and case-sensitive, with no trimming. Named commands are checked
			// before the ":" prefix test, and null gives UNKNOWN.
			if (FormattingUtil.SPL_CMD_HELP.equals(cmdStr)) {
				return Command.HELP;
			} else if (FormattingUtil.SPL_CMD_RESTART.equals(cmdStr)) {
				return Command.RESTART;
			} else if (FormattingUtil.SPL_CMD_CLEAR.equals(cmdStr)) {
				return Command.CLEAR;
			} else if (FormattingUtil.SPL_CMD_LST_VARS.equals(cmdStr)) {
				return Command.LIST_VARS;
			} else if (cmdStr != null && FormattingUtil.SPL_CMD_INFO_REQUEST_CMD.equals(cmdStr)) {
				return Command.SPL_CMD_HELP;
			} else if (cmdStr != null && cmdStr.startsWith(FormattingUtil.SPL_CMD_INFO_REQUEST_CMD)) {
				return Command.SPL_CMD_INFO_REQUEST;
			} else {
				return Command.UNKNOWN;
			}
		}
	}
}
