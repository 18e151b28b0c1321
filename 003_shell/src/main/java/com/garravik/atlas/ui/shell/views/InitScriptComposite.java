/*
 * Settings tab that lets the user edit the evaluator's init script in a text area, reset the text
 * to the evaluator's default commands, and store the edited text through save(). The evaluator is
 * taken from the console once at construction, and the widgets are built under the given parent,
 * whose layout and layout data are replaced.
 */
package com.garravik.atlas.ui.shell.views;

import com.garravik.atlas.ui.shell.FormattingUtil;
import com.garravik.atlas.ui.shell.evaluator.AbstractAtlasCommandEvaluator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class InitScriptComposite extends Composite {

	private AbstractAtlasCommandEvaluator cmdEvaluator = null;
	private StyledText textArea;
	private Button restoreDefaults;

	public InitScriptComposite(Composite parent, int style, AtlasConsoleView atlasConsole) {
		super(parent, style);
		this.cmdEvaluator = atlasConsole.getCmdEvaluator();
		createContent(parent);
	}

	private void createContent(Composite parent){
		parent.setLayout(new GridLayout(1, true));
		GridData gd = new GridData(GridData.FILL_BOTH);
		parent.setLayoutData(gd);

		Composite child = new Composite(parent, SWT.NONE);
		child.setLayout(new GridLayout(1, true));
		gd = new GridData(GridData.FILL_BOTH);
		child.setLayoutData(gd);
		
		textArea = new StyledText(child, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		textArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Starts from the stored init script; appending to the empty field yields the same text as
		// setting it.
		textArea.append(cmdEvaluator.getInitScript());

		//creating Restore Default button
		restoreDefaults = new Button(child, SWT.PUSH);
		gd = new GridData(SWT.RIGHT, SWT.BOTTOM, false, false);
		restoreDefaults.setLayoutData(gd);
		restoreDefaults.setText(FormattingUtil.RESTORE_DEFAULTS_TITLE);
		restoreDefaults.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// Only replaces the shown text; nothing is stored until save() runs.
				textArea.setText(cmdEvaluator.getDefaultInitCommands());
			}	
		});

	}
	
	/**
	 * Passes the text area's full current contents to the evaluator, including unsaved edits and
	 * any restored defaults.
	 */
	public void save(){
		String initCmds = textArea.getText();
		this.cmdEvaluator.saveInitScript(initCmds);
	}
}
