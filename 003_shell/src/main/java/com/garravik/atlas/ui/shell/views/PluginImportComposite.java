/*
 * Settings tab for choosing which plugin objects to import: a search field filters the unselected
 * candidates shown by a selection widget, and save() hands the selected items to the
 * PluginImporter. At construction the already imported objects form the selected list and every
 * other importable object the unselected list. On each key release the importer's filterData
 * recomputes the unselected list from the search text and the current selection. The importer is
 * both the source of the item sets and the place the selection is saved.
 */
package com.garravik.atlas.ui.shell.views;

import com.garravik.atlas.ui.shell.FormattingUtil;
import com.garravik.atlas.ui.shell.PluginImporter;
import com.garravik.atlas.ui.shell.PluginImporter.ImportObjectInfoContainer;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PluginImportComposite extends Composite {

	private StyledText userInputField;
	private BundleItemSelectionComposite itemsSelectionDialog;
	private PluginImporter pluginImportUtil = null;

	public PluginImportComposite(Composite parent, int style, PluginImporter pluginImportUtil) {
		super(parent, style);
		this.pluginImportUtil = pluginImportUtil;
		createContent(parent);
	}

	private void createContent(Composite parent){
		
		parent.setLayout(new GridLayout(1, true));
		GridData gd = new GridData(GridData.FILL_BOTH);
		parent.setLayoutData(gd);
		
		Composite child = new Composite(parent, SWT.NONE);
		child.setLayoutData(gd);
		child.setLayout(new GridLayout(1, true));

		userInputField = new StyledText(child, SWT.FILL | SWT.BORDER);
		userInputField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		Label instruction = new Label(child, SWT.FILL);
		instruction.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		instruction.setText(FormattingUtil.PLUGIN_IMPORT_SEARCH_HELP_TEXT);
		
		//get all available items and separate out the selected items from the non-selected items
		Set<ImportObjectInfoContainer> selectedItems = pluginImportUtil.getImportedObjects();
		// A null from the importer is treated as an empty set so the set operations below need no
		// further checks.
		if(selectedItems == null){
			selectedItems = Collections.emptySet();
		}
		Set<ImportObjectInfoContainer> nonSelectedItems = pluginImportUtil.getAllImportableObjectInfo();
		if(nonSelectedItems == null){
			nonSelectedItems = Collections.emptySet();
		}
		// Keeps an item out of the unselected list when it is already selected; this modifies the
		// set object the importer returned.
		nonSelectedItems.removeAll(selectedItems);
		
		//create the dialog showing plugins and adding it to the user input listener
		itemsSelectionDialog = new BundleItemSelectionComposite(child, true, nonSelectedItems, selectedItems);

		itemsSelectionDialog.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		itemsSelectionDialog.setLayout(new GridLayout(1, false));
		userInputField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Runs after every key release, so typing, deleting and even arrow keys refilter;
				// the current selection is passed along with the search text.
				Set<ImportObjectInfoContainer> nonSelectedItems = pluginImportUtil.filterData(userInputField.getText(), itemsSelectionDialog.getSelectedItems());
				itemsSelectionDialog.setUnselectedItems(nonSelectedItems);
			}
		});

		Label notificationLabel = new Label(child, SWT.NONE);
		notificationLabel.setText(FormattingUtil.PLUGIN_IMPORT_LATEST_LOAD_NOTIFICATION);
		notificationLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	}
	
	/**
	 * Stores the selection as it stands in the dialog at this moment.
	 */
	public void save(){
		pluginImportUtil.saveSettings(itemsSelectionDialog.getSelectedItems());
	}
	
}
