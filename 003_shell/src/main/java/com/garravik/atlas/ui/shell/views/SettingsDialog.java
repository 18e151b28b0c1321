/*
 * Builds a resizable settings dialog with two tabs, plugin imports and init script, plus a restart
 * checkbox, and applies both tabs together. createContent must run before apply, since apply calls
 * save() on the two tab composites it creates and reads the checkbox. Saves run in order, plugin
 * imports first and init script second, and the console restarts afterwards only if the checkbox
 * is ticked.
 */
package com.garravik.atlas.ui.shell.views;

import com.garravik.atlas.ui.dialogs.AbstractDialog;
import com.garravik.atlas.ui.shell.FormattingUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Instantiates dialog for settings
 */
public class SettingsDialog extends AbstractDialog {

	private AtlasConsoleView parentConsole = null;
	private PluginImportComposite pluginImportSettings = null;
	private InitScriptComposite initScriptSettings = null;
	private Button restartCheckbox = null;
	
	public SettingsDialog(Shell parentShell, AtlasConsoleView parentConsole) {
		super(parentShell);
		this.parentConsole = parentConsole;
	}

	/**
	 * Canonical class name, returned by getID as this dialog's identifier.
	 */
	private final static String ID = SettingsDialog.class.getCanonicalName();
	
	@Override
	protected String getID() {
		return ID;
	}

	@Override
	protected void createContent(Composite parent) {
		super.setTitle(FormattingUtil.SETTINGS_DIALOG_TITLE);
		super.setMessage(getDefaultMessage());

		TabFolder tabFolder = new TabFolder(parent, SWT.BORDER);

		GridData gd = new GridData(GridData.FILL_BOTH);
		// The 600 by 400 default size becomes the tab folder's size hints, so it sets the
		// preferred size of the tab area rather than of the whole window.
		gd.widthHint = getDefaultSize().x;
		gd.heightHint = getDefaultSize().y;
		tabFolder.setLayoutData(gd);

		//create plugin import tab
		TabItem pluginImport = new TabItem(tabFolder, SWT.BORDER);
		pluginImport.setText(FormattingUtil.PLUGIN_IMPORTS_TITLE);
		// Each tab gets its own wrapper composite as its control; the settings composite then
		// builds its widgets into that wrapper.
		Composite settingsComposite = new Composite(tabFolder, SWT.NONE);
		settingsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		pluginImportSettings = new PluginImportComposite(settingsComposite, SWT.NONE, parentConsole.getPluginImportUtil());
		pluginImport.setControl(settingsComposite);
		
		//create init script tab
		TabItem initScript = new TabItem(tabFolder, SWT.BORDER);
		initScript.setText(FormattingUtil.INIT_SCRIPT_TITLE);
		Composite initScriptComposite = new Composite(tabFolder, SWT.NONE);
		initScriptComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		initScriptSettings = new InitScriptComposite(initScriptComposite, SWT.NONE, parentConsole);
		initScript.setControl(initScriptComposite);
		
        //creating the restart checkbox 
        restartCheckbox = new Button(parent, SWT.CHECK);
        restartCheckbox.setText(FormattingUtil.RESTART_CHECK_BOX_MSG);
        GridData gdCheckbox = new GridData(SWT.FILL, SWT.FILL, true, false);
        gdCheckbox.horizontalIndent = 15;
        restartCheckbox.setLayoutData(gdCheckbox);
        // Ticked by default, so applying restarts the console unless the user unticks it.
        restartCheckbox.setSelection(true);
	}

	@Override
	protected boolean apply() {
		this.pluginImportSettings.save();
		this.initScriptSettings.save();
        if(this.restartCheckbox.getSelection()){
        	// Runs only after both saves have returned.
        	parentConsole.restart();
        }
        // Always reports success; the save calls return nothing to check.
        return true;
	}

	@Override
	protected String getDefaultMessage() {
		return FormattingUtil.SETTINGS_DIALOG_MSG;
	}

	@Override
	protected Point getDefaultSize() {
		return new Point(600, 400);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}
}
