package com.garravik.atlas.ui.dialogs;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Chooses items with two lists, unselected and selected, and buttons that move items between them. Rows show each
 * item's toString().
 */
public class ItemsSelectionComposite extends Composite {

	/** The items in the unselected list. */
	private final Set<Object> unselectedItems = new HashSet<>();
	/** The items in the selected list. */
	protected final Set<Object> selectedItems = new HashSet<>();
	/** The selection at start, restored by {@link #resetToDefault()}. */
	private final Set<Object> defaultSelectedItems;
	private TableViewer tblUnselectedItems;
	/** The viewer of the selected list. */
	protected TableViewer tblSelectedItems;

	/**
	 * Builds both lists: the default selection starts selected when initSelectAll is true; the other items start
	 * unselected.
	 */
	public ItemsSelectionComposite(Composite parent, boolean initSelectAll, Set<?> allItems, Set<?> defSelItems) {
		super(parent, SWT.NONE);
		defaultSelectedItems = new HashSet<>(defSelItems);
		unselectedItems.addAll(allItems);
		if (initSelectAll) {
			selectedItems.addAll(defaultSelectedItems);
		} else {
			unselectedItems.addAll(defaultSelectedItems);
		}
		unselectedItems.removeAll(selectedItems);
		setLayout(new GridLayout());
		// The lists sit in their own composite, so a layout the caller sets on this one keeps them side by side.
		Composite lists = new Composite(this, SWT.NONE);
		lists.setLayout(new GridLayout(3, false));
		lists.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tblUnselectedItems = createTable(lists);
		Composite buttons = new Composite(lists, SWT.NONE);
		buttons.setLayout(new GridLayout());
		buttons.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		createButton(buttons, "Add >", () -> moveToSelected(false)); //$NON-NLS-1$
		createButton(buttons, "Add All >>", () -> moveToSelected(true)); //$NON-NLS-1$
		createButton(buttons, "< Remove", () -> moveToUnselected(false)); //$NON-NLS-1$
		createButton(buttons, "<< Remove All", () -> moveToUnselected(true)); //$NON-NLS-1$
		createButton(buttons, "Reset", this::resetToDefault); //$NON-NLS-1$
		tblSelectedItems = createTable(lists);
		refresh();
	}

	private TableViewer createTable(Composite parent) {
		TableViewer viewer = new TableViewer(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 200;
		data.widthHint = 200;
		viewer.getTable().setLayoutData(data);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setComparator(new ViewerComparator());
		return viewer;
	}

	private void createButton(Composite parent, String label, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button.addListener(SWT.Selection, e -> action.run());
	}

	/** Moves all, or the chosen, unselected items to the selected list. */
	protected void moveToSelected(boolean isMoveAll) {
		move(tblUnselectedItems, unselectedItems, selectedItems, isMoveAll);
	}

	/** Moves all, or the chosen, selected items to the unselected list. */
	protected void moveToUnselected(boolean isMoveAll) {
		move(tblSelectedItems, selectedItems, unselectedItems, isMoveAll);
	}

	private void move(TableViewer from, Set<Object> source, Set<Object> target, boolean isMoveAll) {
		Set<Object> moved = new HashSet<>(isMoveAll ? source : ((IStructuredSelection) from.getSelection()).toList());
		source.removeAll(moved);
		target.addAll(moved);
		refresh();
	}

	/** Restores the default selection; every other item goes back to the unselected list. */
	protected void resetToDefault() {
		unselectedItems.addAll(selectedItems);
		unselectedItems.removeAll(defaultSelectedItems);
		selectedItems.clear();
		selectedItems.addAll(defaultSelectedItems);
		refresh();
	}

	/** Shows the current item sets in both lists. */
	protected void refresh() {
		tblUnselectedItems.setInput(unselectedItems.toArray());
		tblSelectedItems.setInput(selectedItems.toArray());
	}

	/** @return a copy of the selected items */
	public Set<Object> getSelectedItems() {
		return new HashSet<>(selectedItems);
	}

	/** Replaces the unselected list, e.g. by a filter's result; the selected list is left as it is. */
	public void setUnselectedItems(Set<?> items) {
		unselectedItems.clear();
		unselectedItems.addAll(items);
		unselectedItems.removeAll(selectedItems);
		tblUnselectedItems.setInput(unselectedItems.toArray());
	}
}
