package com.garravik.atlas.ui.shell.views;

import com.garravik.atlas.ui.shell.FormattingUtil;
import com.garravik.atlas.ui.shell.evaluator.CodeSegment;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;

/**
 * Scrollable shell output: a read-only history text on top and, below it, a container with the
 * outputs of the current commands. Both are children of parentContainer.
 */
public class ShellOutputWindow extends ScrolledComposite {

	private List<CodeOutputField> lstCodeOutFields = null;
	// the parentContainer is the uppermost component i.e. all UI components are
	// instantiated within this composite
	private Composite parentContainer = null;
	// holds the output controls of the current commands; it is disposed and
	// created again when these controls are moved into the history
	private Composite cmdOutputContainer = null;
	private AtlasConsoleView atlasConsoleView = null;

	private StyledText historyField;
	private int startOffsetForLastInit = 0;

	private StatusMessage statusMessage = null;

	public ShellOutputWindow(Composite parent, int style, AtlasConsoleView parentTerminalView) {
		super(parent, style | SWT.V_SCROLL | SWT.H_SCROLL);
		
		this.atlasConsoleView = parentTerminalView;
		lstCodeOutFields = new ArrayList<CodeOutputField>();

		createContent();
	}
	

	
	/**
	 * Also called by clear after the previous parentContainer was disposed.
	 */
	private void createContent()	{
		// set parent container properties
		GridData myGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		this.setLayoutData(myGridData);
		this.setLayout(new GridLayout(1, true));

		// prepare parent container
		parentContainer = new Composite(this, SWT.NONE);
		parentContainer.setBackground(FormattingUtil.INSTANCE().getColWhite());
		// this must be done when using ScrolledComposite(!), the scrolled
		// control has to be set as its content
		this.setContent(parentContainer);
		this.setExpandHorizontal(true);
		this.setExpandVertical(true);

		// initialize the grid-layout
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		FormattingUtil.initializeMarginsToZero(gl);

		// both the uppermost container (this) and the parentContainer get this
		// layout set
		this.setLayout(gl);
		// A single GridLayout instance with zero margins serves both composites.
		parentContainer.setLayout(gl);

		myGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		parentContainer.setLayoutData(myGridData);

		// create the historyField, since it handles the old commands
		historyField = new StyledText(parentContainer, SWT.NONE);
		historyField.setForeground(FormattingUtil.INSTANCE().getColBlack());
		GridData fillHorizontal = new GridData(SWT.FILL, SWT.FILL, true, false);
		historyField.setLayoutData(fillHorizontal);
		historyField.setCaret(new Caret(historyField, SWT.NONE));
		historyField.setEditable(false);
		historyField.setFont(this.atlasConsoleView.getFont());
		this.atlasConsoleView.hookFontChangeByZoomGestureListener(historyField);

		// create the cmdOutputContainer and create content
		initializeCmdOutputContainer(false);

		scrollToBottom();
	}

	private void initializeCmdOutputContainer(boolean hookKeyListener){
		cmdOutputContainer = new Composite(parentContainer, SWT.NONE);
		this.atlasConsoleView.hookFontChangeByZoomGestureListener(cmdOutputContainer);
		
		// initialize the grid-layout
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		FormattingUtil.initializeMarginsToZero(gl);
		cmdOutputContainer.setLayout(gl);
		cmdOutputContainer.setBackground(FormattingUtil.INSTANCE().getColWhite());
		cmdOutputContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		if (hookKeyListener) {
			cmdOutputContainer.addKeyListener(atlasConsoleView.globalKeyListenerForShell);
		}
	}
	
	public void notifyCommandCompletion(CodeSegment evaluatedCommand) {
		// Command numbers are indexes into lstCodeOutFields. Fields moved into the history or
		// dropped by clear shorten the list, so completions whose number is now out of range are
		// ignored.
		if (evaluatedCommand.getCommandNumber() < lstCodeOutFields.size())
			lstCodeOutFields.get(evaluatedCommand.getCommandNumber()).updateCodeOutputField();

		scrollToBottom();
	}

	public void notifyCommandExecution(CodeSegment codeSegment) {
		// assign the current command a number and create an appropriate
		// composite on the screen
		codeSegment.setCommandNumber(lstCodeOutFields.size());

		CodeOutputField cof = new CodeOutputField(cmdOutputContainer, codeSegment, atlasConsoleView);
		lstCodeOutFields.add(cof);

		scrollToBottom();
	}
	
	@Override
	public void dispose()	{
		for (CodeOutputField cof : lstCodeOutFields) {
			cof.dispose();
		}
		super.dispose();
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		for (CodeOutputField cof : lstCodeOutFields) {
			cof.setFont(font);
		}
		historyField.setFont(font);
		if (statusMessage != null) {
			statusMessage.setFont(font);
		}
		cmdOutputContainer.setFont(font);
		scrollToBottom();
	}
	
	public void clear(int startSegmentIndex) {
		startOffsetForLastInit = 0;
		int i = 0;
		// collect the CodeSegments after the given index to show them again
		List<CodeSegment> lstSegs = new ArrayList<CodeSegment>();
		if (startSegmentIndex != -1) {
			// Survivors are renumbered from 0 so they match their new list indexes. For example,
			// index 2 with five fields re-shows fields 3 and 4 as commands 0 and 1. An index of -1
			// re-shows nothing.
			for (int k = startSegmentIndex + 1; k < lstCodeOutFields.size(); k++) {
				CodeSegment current = lstCodeOutFields.get(k).getCodeSegment();
				current.setCommandNumber(i++);
				lstSegs.add(current);
			}
		}
		
		// clear old CodeFields and create everything again from scratch
		lstCodeOutFields.clear();
		// This disposes historyField, cmdOutputContainer and their children, the status link
		// among them, with it. createContent builds fresh ones.
		parentContainer.dispose();
		statusMessage = null;

		// create new UI
		createContent();

		historyField.setText("");

		// notify all Segments
		for (CodeSegment currentCodeSegment : lstSegs) {
			 this.notifyCommandExecution(currentCodeSegment);
		}

		// make sure everything is laid out correctly
		parentContainer.getShell().layout(true, true);
	}

	public void markObsoleteCommands(boolean includingActiveSegment) {
		
		if (this.historyField.getEnabled() == false) {
			this.historyField.setEnabled(true);
		}
		
		// move all obsolete history into the history field

		StringBuilder sbMove = new StringBuilder();
		sbMove.append(historyField.getText());

		// if an old history is shown this must be cleared, because after moving
		// the elements all elements will be "part of the history"
		historyField.setText("");
			// Children come in display order. Command outputs and plain messages are appended as
			// text; any other child is disposed with the container below.
			for (Control co : this.cmdOutputContainer.getChildren()) {
				if (co instanceof CodeOutputField) {
					CodeOutputField cof = (CodeOutputField) co;
					sbMove.append(cof.toString());
					cof.dispose();

				} else if (co instanceof StyledText) {
					StyledText st = (StyledText) co;
					sbMove.append(st.getText());
					st.dispose();

				}
			}
			lstCodeOutFields.clear();

		// append the new history and style it accordingly
		startOffsetForLastInit = sbMove.length();
		historyField.append(sbMove.toString());
		historyField.setStyleRange(new StyleRange(0, startOffsetForLastInit, FormattingUtil.INSTANCE().getColHistory(), null));

		// need to re-initialize the cmnd output field, because the previous fields are in the history
		
		// The status link is disposed with its container.
		this.cmdOutputContainer.dispose();
		this.statusMessage = null;
		initializeCmdOutputContainer(true);

		// make sure everything is layed out correctly
		parentContainer.getShell().layout(true, true);

	}

	public void scrollToBottom() {
		Rectangle r = parentContainer.getBounds();
		// The content's preferred size becomes the minimum size, so scrollbars appear once the
		// output outgrows the viewport.
		this.setMinSize(parentContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Using the content height as the y origin scrolls the view to the bottom.
		this.setOrigin(r.x, r.height);

		parentContainer.getShell().layout(true, true);
	}

	public void showMessage(String msg, boolean error) {
		StyledText st = new StyledText(cmdOutputContainer, SWT.NONE);
		st.setText(msg);
		// The trailing newline keeps the next output on its own line, also once this text is moved
		// into the history.
		st.append("\n");

		if (error) {
			st.setForeground(FormattingUtil.INSTANCE().getColErrorForeGround());
		} else {
			st.setForeground(FormattingUtil.INSTANCE().getColBlack());
		}

		// make sure everything is layed out correctly
		scrollToBottom();
	}

	public void showStatusMessage(String msg, SelectionListener listener) {
		// The link is created at the current end of cmdOutputContainer, anew once clear or
		// markObsoleteCommands has disposed it with its container.
		if (this.statusMessage == null || this.statusMessage.statusMessageLink.isDisposed())
			this.statusMessage = new StatusMessage(this.cmdOutputContainer);

		// An empty message removes the link. The next non-empty message creates a new one.
		if (msg.isEmpty()) {
			this.statusMessage.dispose();
			this.statusMessage = null;
		} else {
			this.statusMessage.setStatusMessage(msg, listener);
			scrollToBottom();
		}
	}

	public void addToHistoryField(String txt)	{
		historyField.append(txt);
		scrollToBottom();
	}

	private class StatusMessage {
		private Link statusMessageLink;
		private SelectionListener statusMessageSelectionListener;

		private StatusMessage(Composite parentCont) {
			this.statusMessageLink = new Link(parentCont, SWT.NONE);
			this.statusMessageLink.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The listener may be null, and clicks are then ignored.
					if (statusMessageSelectionListener != null) {
						statusMessageSelectionListener.widgetSelected(e);
					}
				}
			});
			this.statusMessageLink.setFont(atlasConsoleView.getFont());
			this.statusMessageLink.setBackground(FormattingUtil.INSTANCE().getColWhite());
			atlasConsoleView.hookFontChangeByZoomGestureListener(statusMessageLink);
		}

		private void dispose() {
			this.statusMessageLink.dispose();
		}

		private void setFont(Font f) {
			this.statusMessageLink.setFont(f);
		}

		private void setStatusMessage(String msg, SelectionListener listener) {
			this.statusMessageSelectionListener = listener;
			// The link is disposed along with cmdOutputContainer. In that case the text is not
			// set.
			if (this.statusMessageLink != null && !this.statusMessageLink.isDisposed())
				this.statusMessageLink.setText(msg);
		}
	}

}
