/*
 * Keeps the rows of the selected-items table colored by availability: each selected item that
 * reports itself unavailable is drawn in the highlight color, and every other row in black. The
 * marking runs once after construction and again after each move between lists and each reset to
 * defaults, since those operations change which rows the table shows.
 */
package com.garravik.atlas.ui.shell.views;

import com.garravik.atlas.ui.dialogs.ItemsSelectionComposite;
import com.garravik.atlas.ui.shell.FormattingUtil;
import com.garravik.atlas.ui.shell.PluginImporter.ImportObjectInfoContainer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;

/**
 * Item selection composite that marks selected bundle items which are not
 * available
 */
public class BundleItemSelectionComposite extends ItemsSelectionComposite {
	
	
	public BundleItemSelectionComposite(Composite parent, boolean initSelectAll, 
			 Set<ImportObjectInfoContainer> allItems, Set<ImportObjectInfoContainer> defSelItems) {
		// Both sets are copied into new HashSets before reaching the superclass, so a null set
		// throws here.
		super(parent, initSelectAll, new HashSet<>(allItems), 
				  new HashSet<>(defSelItems));
		createContent(parent);
	}
	
	/**
	 * Creates the content for the dialog
	 */
	private void createContent(Composite parent) {
		markUnavailableItems();
	}
	
	
	@Override
	protected void moveToSelected(boolean isMoveAll) {
		super.moveToSelected(isMoveAll);
		markUnavailableItems();
	}
	
	@Override
	protected void moveToUnselected(boolean isMoveAll) {
		super.moveToUnselected(isMoveAll);
		this.refresh();
		markUnavailableItems();
	}
	
	@Override
	protected void resetToDefault() {
		super.resetToDefault();
		this.refresh();
		markUnavailableItems();
	}
	
	/**
	 * If items are not available (i.e. not present in the index), the items will be marked for user
	 */
	private void markUnavailableItems() {
		// Only ImportObjectInfoContainer entries are checked; any other object in the selection is
		// ignored, so its row stays black.
		List<String> unavailableItems = new ArrayList<String>();
		Iterator<?> selectedListIter = selectedItems.iterator();
		while (selectedListIter.hasNext()) {
			Object selectedObj = selectedListIter.next();
			if (selectedObj instanceof ImportObjectInfoContainer) {
				ImportObjectInfoContainer selectedInfoContainer = (ImportObjectInfoContainer) selectedObj;
				if (!selectedInfoContainer.isAvailable()) {
					unavailableItems.add(selectedInfoContainer.getName());
				}
			}
		}
		highlightRowsInSelectedTable(unavailableItems);
	}
	
	private void highlightRowsInSelectedTable(final List<String> unavailableItems) {
		tblSelectedItems.refresh(true, true);		
		TableItem[] items = tblSelectedItems.getTable().getItems();
		for (TableItem eachItem : items) {
			final String itemName = eachItem.getText();
			String itemNameWithoutPathInfo = itemName;
			// Strips everything from the last '(' so a label such as "foo (some/path)" matches the
			// name "foo" after trimming. A '(' at index 0 is not stripped because the check is >
			// 0.
			int firstParenthesesPos = itemName.lastIndexOf('(');
			if (firstParenthesesPos > 0) {
				itemNameWithoutPathInfo = itemName.substring(0, firstParenthesesPos);
			}
			// Every row gets a color either way, so rows that became available lose an earlier
			// highlight.
			if (unavailableItems.contains(itemNameWithoutPathInfo.trim())) {
				eachItem.setForeground(FormattingUtil.INSTANCE().getColHighlightDup());
			}
			else {
				eachItem.setForeground(FormattingUtil.INSTANCE().getColBlack());
			}
		}
		
		tblSelectedItems.refresh(true, true);		
	}
}
