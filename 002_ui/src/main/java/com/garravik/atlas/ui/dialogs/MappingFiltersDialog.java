package com.garravik.atlas.ui.dialogs;

import com.garravik.atlas.core.index.filter.IndexFilter;
import com.garravik.atlas.core.index.filter.IndexFilterService;
import org.eclipse.search.internal.core.text.PatternConstructor;
import com.garravik.atlas.ui.indexing.UIIndexingUtil;
import com.garravik.atlas.ui.internal.l10n.Messages;

import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for editing the include and exclude filters that are applied when
 * the workspace is mapped.
 */
public class MappingFiltersDialog extends AbstractDialog {
	/**
	 * Shown in the message label whenever the regular expression box is unchecked. validatePattern
	 * puts it back after an error or a cleared regex message.
	 */
	private static final String filterPatternDescription = Messages.MappingFiltersDialog_Filter_pattern_description;

	/**
	 * Dialog settings keys for the two pattern checkboxes. They are read in loadSettings and
	 * written in saveSettings. A key that was never stored reads as false, so both boxes start
	 * unchecked the first time.
	 */
	private static final String caseSensitiveSettingKey = "CASE_SENSITIVE";
	private static final String regExSettingKey = "REG_EX";
	private static final String dialogId = "com.garravik.atlas.ui.dialogs.IndexFolderFilterDialog";

	private List<IndexFilter> excludeFilters;
	private List<IndexFilter> includeFilters;

	private ListViewer excludeViewer;
	private ListViewer includeViewer;
	private Button useExcludeButton;
	private Button addExcludeButton;
	private Button editExcludeButton;
	private Button clearExcludeButton;
	private Button removeExcludeButton;
	private Button useIncludeButton;
	private Button addIncludeButton;
	private Button editIncludeButton;
	private Button clearIncludeButton;
	private Button removeIncludeButton;
	private Text patternText;
	private Button caseSensitiveButton;
	private Button regExButton;
	private Label messageLabel;

	/**
	 * Constructs a MappingFiltersDialog object with the given shell.
	 * 
	 * @param shell
	 *            The shell to display the dialog on.
	 */
	public MappingFiltersDialog(Shell shell) {
		super(shell);
		setHelpAvailable(false); // no help
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	@Override
	protected Point getDefaultSize() {
		return new Point(500, 450);
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.Mapping_Filters);
	}

	@Override
	protected String getID() {
		return dialogId;
	}

	@Override
	protected void createContent(Composite content) {
		setTitle(Messages.Mapping_Filters);
		setMessage(getDefaultMessage());
		GridData gridData = new GridData(GridData.FILL_BOTH);
		GridLayout layout = new GridLayout(1, true);
		content.setLayoutData(gridData);
		content.setLayout(layout);

		// create the two rows namely the pattern row and the lists row
		Composite patternRow = new Composite(content, SWT.NONE);
		patternRow.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		patternRow.setLayout(new GridLayout(2, false));
		createPatternRow(patternRow);

		Composite listsRow = new Composite(content, SWT.NONE);
		listsRow.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		listsRow.setLayout(new GridLayout(2, true));

		Composite excludeListRow = new Composite(listsRow, SWT.BORDER);
		Composite includeListRow = new Composite(listsRow, SWT.BORDER);
		
		GridData listRowsGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		GridLayout listRowsGridLayout = new GridLayout(2, false);
		excludeListRow.setLayoutData(listRowsGridData);
		excludeListRow.setLayout(listRowsGridLayout);
		includeListRow.setLayoutData(listRowsGridData);
		includeListRow.setLayout(listRowsGridLayout);

		// Each call adds two children to the two-column row: a list column and a button column.
		createFilterPane(excludeListRow, false); // the exclude list
		createFilterPane(includeListRow, true); // the include list

		// Must run after both panes exist, because it sets the exclude and include checkboxes that
		// the panes create.
		loadSettings();

		// The pattern starts empty, so both Add buttons stay disabled. This also sets the initial
		// text of the message label.
		updateAddButtons();
		// Replaces the selection-based enablement given to the Clear buttons at creation. From
		// here on, Clear follows whether each list has any filters.
		updateClearButtons();

		Dialog.applyDialogFont(content);
	}
	
	/**
	 * Creates the top row of this dialog containing a label, a text box and two
	 * buttons.
	 * 
	 * @param parent
	 *            Should be a composite with two columns.
	 */
	private void createPatternRow(Composite parent) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(Messages.Filter_pattern);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		label.setFont(parent.getFont());

		patternText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		patternText.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateAddButtons();
			}
		});
		patternText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateAddButtons();
			}
		});
		patternText.setFont(parent.getFont());
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		data.widthHint = convertWidthInCharsToPixels(50);
		patternText.setLayoutData(data);

		caseSensitiveButton = new Button(parent, SWT.CHECK);
		caseSensitiveButton.setText(Messages.Case_sensitive);
		caseSensitiveButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		caseSensitiveButton.setFont(parent.getFont());

		messageLabel = new Label(parent, SWT.LEFT);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		messageLabel.setFont(parent.getFont());
		messageLabel.setAlignment(SWT.LEFT);
		messageLabel.setText(filterPatternDescription);
		
		
		regExButton = new Button(parent, SWT.CHECK);
		regExButton.setText(Messages.Regular_expression);
		regExButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateAddButtons();
			}
		});
		regExButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		regExButton.setFont(parent.getFont());
	}
	
	/**
	 * Creates an exclude or include filter pane.
	 * 
	 * @param parent
	 *            The composite widgets should be built on.
	 * @param include
	 *            False indicates an exclude filter pane should be created, true
	 *            indicates an include pane should be created.
	 */
	private void createFilterPane(Composite parent, boolean include) {
		// create the main box
		Composite mainGroup = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.widthHint = convertWidthInCharsToPixels(50);
		mainGroup.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		mainGroup.setLayout(gridLayout);

		// Created on parent rather than mainGroup, so the buttons land in the row's second column
		// beside the list.
		Composite subGroup = new Composite(parent, SWT.NONE);
		gridLayout = new GridLayout(1, false);
		subGroup.setLayout(gridLayout);
		gridData = new GridData(SWT.CENTER, SWT.TOP, false, false);
		subGroup.setLayoutData(gridData);

		// create the components
		if (!include) {
			createExcludePane(mainGroup);
			createExcludeButtons(subGroup);
		} else {
			createIncludePane(mainGroup);
			createIncludeButtons(subGroup);
		}

		// Runs once per pane, so both list fields are reassigned twice. The content providers read
		// the fields on each call rather than the viewer input, so the later assignment is the one
		// shown.
		loadFilters();

		// load in the filter lists
		if (!include) {
			// Sets the input again now that the lists are loaded, so the viewer shows the stored
			// filters.
			excludeViewer.setInput(excludeFilters);
			excludeViewer.refresh(true);
		} else {
			includeViewer.setInput(includeFilters);
			includeViewer.refresh(true);
		}
	}
	
	private void createExcludePane(Composite parent) {
		// create the enable checkbox
		useExcludeButton = new Button(parent, SWT.CHECK);
		useExcludeButton.setText(Messages.Exclude);
		useExcludeButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		// create the list box
		excludeViewer = new ListViewer(parent, SWT.V_SCROLL | SWT.BORDER);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		excludeViewer.getControl().setLayoutData(gridData);

		excludeViewer.setContentProvider(new IStructuredContentProvider() {
			
			@Override
			public Object[] getElements(Object inputElement) {
				// Ignores inputElement and always returns the current contents of the
				// excludeFilters field.
				return excludeFilters.toArray();
			}
			
			@Override
			public void dispose() {
			}
			
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		excludeViewer.setInput(excludeFilters);

		// set up the list label provider
		excludeViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof IndexFilter) {
					return ((IndexFilter) element).getDisplayTextWithAttr();
				} else {
					return element.toString();
				}
			}
		});

		// sort the filters by their natural order
		excludeViewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				// Casts both elements, so only IndexFilter objects may be added to this viewer.
				return ((IndexFilter) e1).compareTo((IndexFilter) e2);
			}
		});

		// add double click support for editing the selected element
		excludeViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				editExcludeFilter();
			}
		});
	}

	private void createIncludePane(Composite parent) {
		// create the enable checkbox
		useIncludeButton = new Button(parent, SWT.CHECK);
		useIncludeButton.setText(Messages.Include);
		useIncludeButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		// create the list box
		includeViewer = new ListViewer(parent, SWT.V_SCROLL | SWT.BORDER);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		includeViewer.getControl().setLayoutData(gridData);

		includeViewer.setContentProvider(new IStructuredContentProvider() {
			
			@Override
			public Object[] getElements(Object inputElement) {
				// Ignores inputElement and always returns the current contents of the
				// includeFilters field.
				return includeFilters.toArray();
			}
			
			@Override
			public void dispose() {
			}
			
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		includeViewer.setInput(includeFilters);

		// set up the list label provider
		includeViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof IndexFilter) {
					return ((IndexFilter) element).getDisplayTextWithAttr();
				} else {
					return element.toString();
				}
			}
		});

		// sort the filters by their natural order
		includeViewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				// Casts both elements, so only IndexFilter objects may be added to this viewer.
				return ((IndexFilter) e1).compareTo((IndexFilter) e2);
			}
		});

		// add double click support for editing the selected element
		includeViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				editIncludeFilter();
			}
		});
	}
	
	/**
	 * Creates the add, edit, clear and remove buttons of an exclude filter
	 * pane.
	 * 
	 * @param parent
	 *            The composite that the four buttons should be placed on.
	 */
	private void createExcludeButtons(Composite parent) {
		// put in a label for the sake of keeping the top of the buttons aligned
		// with the list box
		Label label = new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		// create the "Add" button to add a filter to the list
		addExcludeButton = new Button(parent, SWT.PUSH);
		addExcludeButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		addExcludeButton.setText(Messages.Add);
		// Stays disabled until the pattern is non-empty and, in regex mode, compiles.
		addExcludeButton.setEnabled(false);

		// create the "Edit" button to edit a filter on the list
		editExcludeButton = new Button(parent, SWT.PUSH);
		editExcludeButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		editExcludeButton.setText(Messages.Edit);
		// The viewer has no selection yet, so Edit and Remove start disabled. The selection
		// listener below enables them later.
		editExcludeButton.setEnabled(!excludeViewer.getSelection().isEmpty());

		// create the "Clear" button to clear the list
		clearExcludeButton = new Button(parent, SWT.PUSH);
		clearExcludeButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		clearExcludeButton.setText(Messages.Clear);
		clearExcludeButton.setEnabled(!excludeViewer.getSelection().isEmpty());

		// create the "Remove" button to remove a filter from the list
		removeExcludeButton = new Button(parent, SWT.PUSH);
		removeExcludeButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		removeExcludeButton.setText(Messages.Remove);
		removeExcludeButton.setEnabled(!excludeViewer.getSelection().isEmpty());

		addExcludeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addExcludeFilter();
			}
		});
		editExcludeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editExcludeFilter();
			}
		});
		clearExcludeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				clearExcludeFilters();
			}
		});
		removeExcludeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeExcludeFilters();
			}
		});

		// Edit and Remove follow the selection. Clear is driven separately by updateClearButtons
		// from the list contents.
		excludeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				editExcludeButton.setEnabled(!event.getSelection().isEmpty());
				removeExcludeButton.setEnabled(!event.getSelection().isEmpty());
			}
		});
	}

	private void createIncludeButtons(Composite parent) {
		// put in a label for the sake of keeping the top of the buttons aligned
		// with the list box
		Label label = new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		// create the "Add" button to add a filter to the list
		addIncludeButton = new Button(parent, SWT.PUSH);
		addIncludeButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		addIncludeButton.setText(Messages.Add);
		addIncludeButton.setEnabled(false);

		// create the "Edit" button to edit a filter on the list
		editIncludeButton = new Button(parent, SWT.PUSH);
		editIncludeButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		editIncludeButton.setText(Messages.Edit);
		editIncludeButton.setEnabled(!excludeViewer.getSelection().isEmpty());

		// create the "Clear" button to clear the list
		clearIncludeButton = new Button(parent, SWT.PUSH);
		clearIncludeButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		clearIncludeButton.setText(Messages.Clear);
		clearIncludeButton.setEnabled(!excludeViewer.getSelection().isEmpty());

		// create the "Remove" button to remove a filter from the list
		removeIncludeButton = new Button(parent, SWT.PUSH);
		removeIncludeButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		removeIncludeButton.setText(Messages.Remove);
		removeIncludeButton.setEnabled(!excludeViewer.getSelection().isEmpty());

		addIncludeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addIncludeFilter();
			}
		});
		editIncludeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editIncludeFilter();
			}
		});
		clearIncludeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				clearIncludeFilters();
			}
		});
		removeIncludeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeIncludeFilters();
			}
		});

		// Edit and Remove follow the selection. Clear is driven separately by updateClearButtons
		// from the list contents.
		includeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				editIncludeButton.setEnabled(!event.getSelection().isEmpty());
				removeIncludeButton.setEnabled(!event.getSelection().isEmpty());
			}
		});
	}

	/**
	 * Adds a filter to the exclude list using the pattern type, pattern, and
	 * case sensitivity set in the GUI. The new filter is selected and the
	 * pattern text is cleared. If the list was empty before the new filter was
	 * added, the "Clear" button is enabled.
	 */
	private void addExcludeFilter() {
		boolean isRegExp = regExButton.getSelection();
		String pattern = patternText.getText();
		boolean isCaseSensitive = caseSensitiveButton.getSelection();
		// Exactly one of the regex flag and the flag that follows it is true, depending on the
		// regex checkbox. The typed text is stored in the filter alongside the compiled pattern so
		// that an edit can restore it word for word.
		Pattern compiledPattern = PatternConstructor.createPattern(pattern, isRegExp, !isRegExp, isCaseSensitive, false);
		IndexFilter newFilter = new IndexFilter(compiledPattern, pattern, isRegExp, isCaseSensitive);
		
		// The backing list and the viewer are updated separately and must stay in step. The viewer
		// places the new element by its comparator.
		excludeFilters.add(newFilter);
		excludeViewer.add(newFilter);
		// Clearing the text fires the modify listener, which disables both Add buttons again.
		patternText.setText("");
		excludeViewer.setSelection(new StructuredSelection(newFilter));
		excludeViewer.getControl().setFocus();
		
		updateClearButtons();
	}

	/**
	 * Adds a filter to the include list using the pattern type, pattern, and
	 * case sensitivity set in the GUI. The new filter is selected and the
	 * pattern text is cleared. If the list was empty before the new filter was
	 * added, the "Clear" button is enabled.
	 */
	private void addIncludeFilter() {
		boolean isRegExp = regExButton.getSelection();
		String pattern = patternText.getText();
		boolean isCaseSensitive = caseSensitiveButton.getSelection();
		// Exactly one of the regex flag and the flag that follows it is true, depending on the
		// regex checkbox. The typed text is stored in the filter alongside the compiled pattern so
		// that an edit can restore it word for word.
		Pattern compiledPattern = PatternConstructor.createPattern(pattern, isRegExp, !isRegExp, isCaseSensitive, false);
		IndexFilter newFilter = new IndexFilter(compiledPattern, pattern, isRegExp, isCaseSensitive);
		
		// The backing list and the viewer are updated separately and must stay in step. The viewer
		// places the new element by its comparator.
		includeFilters.add(newFilter);
		includeViewer.add(newFilter);
		patternText.setText("");
		includeViewer.setSelection(new StructuredSelection(newFilter));
		includeViewer.getControl().setFocus();
		
		updateClearButtons();
	}

	/**
	 * Removes the selected filter from the exclude list and loads its data into
	 * the controls so that it can be edited. If the list is empty after the
	 * filter is removed, the "Clear" button is disabled.
	 */
	private void editExcludeFilter() {
		// Uses only the first element when several are selected. The filter leaves the list now
		// and comes back only if Add is pressed.
		IndexFilter selectedFilter = (IndexFilter) ((IStructuredSelection) excludeViewer.getSelection()).getFirstElement();
		
		excludeFilters.remove(selectedFilter);
		excludeViewer.remove(selectedFilter);
		
		caseSensitiveButton.setSelection(selectedFilter.isCaseSensitive());
		// The regex box must be set before the text. setText fires the modify listener, which
		// validates the pattern using the restored regex flag and re-enables Add.
		regExButton.setSelection(selectedFilter.isRegex());
		patternText.setText(selectedFilter.getDisplayText());
		
		updateClearButtons();
	}

	/**
	 * Removes the selected filter from the include list and loads its data into
	 * the controls so that it can be edited. If the list is empty after the
	 * filter is removed, the "Clear" button is disabled.
	 */
	private void editIncludeFilter() {
		IndexFilter selectedFilter = (IndexFilter) ((IStructuredSelection) includeViewer.getSelection()).getFirstElement();
		
		includeFilters.remove(selectedFilter);
		includeViewer.remove(selectedFilter);

		caseSensitiveButton.setSelection(selectedFilter.isCaseSensitive());
		// The regex box must be set before the text. setText fires the modify listener, which
		// validates the pattern using the restored regex flag and re-enables Add.
		regExButton.setSelection(selectedFilter.isRegex());
		patternText.setText(selectedFilter.getDisplayText());
		
		updateClearButtons();
	}

	
	/**
	 * Removes all of the elements from the exclude list.
	 */
	private void clearExcludeFilters() {
		excludeViewer.getList().selectAll();
		// The elements are taken from the list before it is cleared, because the viewer removal
		// needs them.
		excludeViewer.remove(excludeFilters.toArray());
		excludeFilters.clear();
		
		updateClearButtons();
	}

	/**
	 * Removes all of the elements from the include list.
	 */
	private void clearIncludeFilters() {
		includeViewer.getList().selectAll();
		// The elements are taken from the list before it is cleared, because the viewer removal
		// needs them.
		includeViewer.remove(includeFilters.toArray());
		includeFilters.clear();
		
		updateClearButtons();
	}

	/**
	 * Removes the selected elements from the exclude list. If the list is empty
	 * after the selected filters are removed, the "Clear" button is disabled.
	 */
	private void removeExcludeFilters() {
		IStructuredSelection sel = (IStructuredSelection) excludeViewer.getSelection();
		
		@SuppressWarnings("unchecked")
		List<IndexFilter> filters = sel.toList();
		// Removes every selected filter from the backing list, and then from the viewer below.
		excludeFilters.removeAll(filters);
		
		excludeViewer.remove(sel.toArray());
		excludeViewer.setSelection(sel);
		excludeViewer.getControl().setFocus();
		
		updateClearButtons();
	}

	/**
	 * Removes the selected elements from the include list. If the list is empty
	 * after the selected filters are removed, the "Clear" button is disabled.
	 */
	private void removeIncludeFilters() {
		IStructuredSelection sel = (IStructuredSelection) includeViewer.getSelection();
		
		@SuppressWarnings("unchecked")
		List<IndexFilter> filters = sel.toList();
		// Removes every selected filter from the backing list, and then from the viewer below.
		includeFilters.removeAll(filters);
		
		includeViewer.remove(sel.toArray());
		includeViewer.setSelection(sel);
		includeViewer.getControl().setFocus();
		
		updateClearButtons();
	}

	private void loadFilters() {
		excludeFilters = IndexFilterService.getInstance().getExFilters();
		includeFilters = IndexFilterService.getInstance().getInFilters();
	}

	/**
	 * Enables or disables the add buttons based on whether or not the
	 * pattern box has text, and whether the regular expression
	 * pattern is valid, if entered.
	 */
	private void updateAddButtons() {
		// Called first because it also updates the message label, even when the text is empty.
		boolean canEnable = validatePattern();
		// An empty pattern keeps Add disabled even though validation passes.
		addExcludeButton.setEnabled(canEnable && !patternText.getText().isEmpty());
		addIncludeButton.setEnabled(canEnable && !patternText.getText().isEmpty());
	}

	private void updateClearButtons() {
		clearExcludeButton.setEnabled(!excludeFilters.isEmpty());
		clearIncludeButton.setEnabled(!includeFilters.isEmpty());
	}

	/**
	 * Performs validation on the pattern box and displays a
	 * message if the pattern is invalid. Only regular expression patterns need
	 * validation as they are the only ones with the possibility of entering a
	 * pattern that won't be able to compile into a regular expression.
	 * 
	 * @return Whether or not the pattern is valid.
	 */
	private boolean validatePattern() {
		// Plain patterns never fail here. Only regex mode compiles the text.
		if (regExButton.getSelection()) {
			try {
				// The compiled result is discarded. Only a syntax exception matters.
				PatternConstructor.createPattern(patternText.getText(), true, false, 
						caseSensitiveButton.getSelection(), false);
			} catch (PatternSyntaxException ex) {
				// Display the invalid pattern message up to but not including
				// any line separator character.
				String message = ex.getLocalizedMessage();
				// Keeps only the first line of the message. For example, "Unclosed group near
				// index 4\n(abc\n    ^" is shown as "Unclosed group near index 4".
				int i = 0;
				while (i < message.length() && "\n\r".indexOf(message.charAt(i)) == -1) //$NON-NLS-1$
					i++;
				showPatternMessage(true, message.substring(0, i));
				return false;
			}
			// A valid regex clears the label. The description is shown only in plain mode.
			showPatternMessage(false, ""); //$NON-NLS-1$
		} else {
			showPatternMessage(false, filterPatternDescription);
		}
		return true;
	}

	private void showPatternMessage(boolean error, String message) {
		messageLabel.setText(message);
		if (error) {
			messageLabel.setForeground(JFaceColors.getErrorText(messageLabel.getDisplay()));
		} else {
			// A null foreground returns the label to its default color after an error.
			messageLabel.setForeground(null);
		}
	}

	@Override
	protected boolean apply() {
		// Hands over the current lists and both enable checkboxes. The result of the service call
		// becomes the result of apply.
		return IndexFilterService.getInstance().setFilters(excludeFilters, includeFilters, useExcludeButton.getSelection(),
				useIncludeButton.getSelection());
	}

	
	/**
	 * Creates the cancel, save, and save and re-map buttons.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		// create the button for cancelling
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

		// create the button for performing apply, save, and close
		createButton(parent, Messages.Save, false, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				okPressed();
			}
		});

		// create the button for performing apply, save, and close, then
		// re-mapping the workspace
		createButton(parent, Messages.Save_and_Re_Map, true, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Runs the same save path as the Save button, then starts re-mapping the
				// workspace.
				okPressed();
				
				UIIndexingUtil.indexWorkspace(false);
			}
		});
	}

	@Override
	protected String getDefaultMessage() {
		return Messages.Create_filters_to_exclude_or_include_packages;
	}

	private void loadSettings() {
		IDialogSettings settings = getDialogSettings();
		
		caseSensitiveButton.setSelection(settings.getBoolean(caseSensitiveSettingKey));
		regExButton.setSelection(settings.getBoolean(regExSettingKey));
		
		// The enable checkboxes come from the filter service, not from the dialog settings.
		// saveSettings never writes them.
		useExcludeButton.setSelection(IndexFilterService.getInstance().isUsingEx());
		useIncludeButton.setSelection(IndexFilterService.getInstance().isUsingIn());
	}

	private void saveSettings() {
		IDialogSettings settings = getDialogSettings();
		
		// Only the two pattern checkboxes are kept between openings of the dialog.
		settings.put(caseSensitiveSettingKey, caseSensitiveButton.getSelection());
		settings.put(regExSettingKey, regExButton.getSelection());
	}

	@Override
	public boolean close() {
		// Runs on every close, Cancel included, so the checkbox choices are kept even when the
		// filters are not saved.
		saveSettings();
		
		return super.close();
	}
}
