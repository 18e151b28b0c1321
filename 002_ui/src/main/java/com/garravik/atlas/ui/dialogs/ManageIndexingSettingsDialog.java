/*
 * Builds a resizable dialog where the user splits the workspace's indexable projects between a
 * not-mapped table and a mapped table, then saves that split as project indexing settings.
 * populateProjects fills the two shared sets. The tables read those sets through their content
 * providers, and the transfer buttons move projects between the sets while adjustEstimate keeps a
 * running total of per-project memory estimates for the mapped side. An estimation job, an
 * index-status listener and a helper thread that re-reads free heap every five seconds all update
 * the view through the UI thread. Saving schedules a job that writes the enabled and disabled sets
 * and, for the re-map button, then indexes the workspace; a row at the top writes recommended
 * memory settings or opens the advanced memory handler.
 */
package com.garravik.atlas.ui.dialogs;

import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.index.ProjectPropertiesUtil;
import com.garravik.atlas.core.log.Log;
import com.garravik.atlas.core.memory.IProjectMemoryEstimate;
import com.garravik.atlas.core.memory.MemoryEstimateManager;
import com.garravik.atlas.ui.handlers.EclipseMemorySettingsHandler;
import com.garravik.atlas.ui.indexing.UIIndexingUtil;
import com.garravik.atlas.ui.internal.l10n.Messages;
import com.garravik.atlas.ui.memory.LoadPreMemortSettings;
import com.garravik.atlas.ui.memory.SaveMemorySettings;
import com.garravik.atlas.ui.modules.ProjectStyledCellLabelProviderFactory;
import com.garravik.atlas.ui.util.ProjectIndexStatusUtil;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class ManageIndexingSettingsDialog extends AbstractDialog {

	/**
	 * Rough per-element sizes that computeAvailableMemory multiplies by the current graph's node
	 * and edge counts, to add the graph's memory to the free heap figure.
	 */
	private final static long NODE_MEMORY_ESTIMATE = 200; // bytes per node
	private final static long EDGE_MEMORY_ESTIMATE = 200; // bytes per edge
	/**
	 * Static, so all dialog instances share them; they are created once when the class loads, on
	 * the display of the loading thread, and used to color the remaining-memory label.
	 */
	private static final Color BLACK_COLOR = new Color(Display.getCurrent(), 0, 0, 0);
	private static final Color RED_COLOR = new Color(Display.getCurrent(), 255, 0, 0);

	private static final String DIALOG_ID = "com.garravik.atlas.ui.dialogs.ManageIndexingSettingsDialog";
	
	/**
	 * Both viewers only mirror the sets below: their content providers return the sets' current
	 * contents on each refresh, so the sets are the source of truth.
	 */
	private TableViewer unmappedViewer;
	private TableViewer mappedViewer;
	
	/**
	 * Filled only by populateProjects with projects whose indexing was enabled when the dialog
	 * opened; moving projects between the tables does not change it.
	 */
	private final Set<IProject> indexedProjects; // contains projects that satisfy nature and currently enabled
	
	private final Set<IProject> mappedProjects; // contains all projects that satisfy nature and currently enabled
	private int cProjectCount = 0; // number of C projects
	private int javaProjectCount = 0; // number of Java projects
	private int otherProjectCount = 0; // number of other projects
	/**
	 * Projects that can be indexed but are disabled. Together with mappedProjects it holds every
	 * project shown, and a project is in only one of the two at a time.
	 */
	private final Set<IProject> unmappedProjects; 
	private long availableMemory; // bytes of memory available to Atlas (i.e. from heap)
	/**
	 * Kept current incrementally by adjustEstimate and rebuilt from scratch by
	 * recalculateEstimate.
	 */
	private long estimatedMemory; // bytes of memory estimated for the mapped projects
	private Label estimateLabel;
	private Label remainingLabel;
	
	/**
	 * The two values the recommended-settings button writes to the Eclipse ini file, compared in
	 * the same order against the values read back before the save.
	 */
	private String[] recommendedMemorySettings = new String[] { "40m", "4g" };
	/**
	 * Filled when the recommended-settings button is pressed, holding the settings as they were
	 * before the save, so a restart is offered only when they differ.
	 */
	private String[] currentMemorySettings;
	
	private Label warningLabel;
	/**
	 * Number of warning lines from the last buildWarningMessage call, used as the warning label's
	 * height in character rows.
	 */
	int heightInChars;
	/**
	 * Handle from registering the index decorator; close passes it back to unregister.
	 */
	private ProjectIndexStatusUtil.IProjectIndexStatusChangeListener statusListener;
	
	/**
	 * Starts with empty sets and a zero estimate. availableMemory begins as the JVM's maximum heap
	 * and is replaced by computeAvailableMemory on MemoryUpdateThread's first refresh. SWT.RESIZE
	 * is added to the inherited style so the user can resize the dialog.
	 */
	public ManageIndexingSettingsDialog(Shell parentShell) {
		super(parentShell);
		mappedProjects = new HashSet<>();
		unmappedProjects = new HashSet<>();
		indexedProjects = new HashSet<>();
		estimatedMemory = 0;
		availableMemory = Runtime.getRuntime().maxMemory();
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	@Override
	protected Point getDefaultSize() {
		return new Point(500, 450);
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.Project_Map_Settings);
	}
	
	@Override
	protected String getID() {
		return DIALOG_ID;
	}
	
	@Override
	protected String getDefaultMessage() {
		return Messages.Choose_the_projects_that_Atlas_will_map;
	}

	/**
	 * Create the contents of the dialog.
	 */
	@Override
	protected void createContent(Composite container) {
		// Build order matters here. The tables exist before populateProjects fills their sets and
		// before the estimate listeners can refresh them. The transfer buttons are created after
		// population so their initial enabled states see the filled sets.
		setTitle(Messages.Project_Map_Settings);
		setMessage(getDefaultMessage());

		container.setLayout(new GridLayout(1, true));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite memorySettingsComposite = new Composite(container, SWT.NONE);
		GridData memorySettingsCompositeData = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Two character rows tall and not grabbing vertical space, so extra height goes to the
		// project tables below.
		memorySettingsCompositeData.heightHint = convertHeightInCharsToPixels(2);
		memorySettingsComposite.setLayoutData(memorySettingsCompositeData);
		GridLayout memorySettingsLayout = new GridLayout(3, false);
		memorySettingsLayout.marginHeight = 0;
		memorySettingsLayout.marginWidth = 0;
		memorySettingsComposite.setLayout(memorySettingsLayout);
		createMemorySettingsGroup(memorySettingsComposite);

		createHorizontalSeparator(container);
		
		Composite projectComposite = new Composite(container, SWT.NONE);
		GridData projectCompositeData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// At least twenty rows for the tables; this composite grabs both directions, so it takes
		// the extra space when the dialog is resized.
		projectCompositeData.heightHint = convertHeightInCharsToPixels(20);
		projectComposite.setLayoutData(projectCompositeData);
		
		// Three columns: not-mapped table, transfer buttons, mapped table, created in that order
		// below.
		GridLayout projectLayout = new GridLayout(3, false);
		projectLayout.marginHeight = 0;
		projectLayout.marginWidth = 0;
		projectComposite.setLayout(projectLayout);
		
		Composite unmappedProjectComposite = new Composite(projectComposite, SWT.NONE);
		GridData unmappedProjectCompositeData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Both tables get the same 40-character width hint and both grab horizontal space, so they
		// grow together as the dialog widens.
		unmappedProjectCompositeData.widthHint = convertWidthInCharsToPixels(40);
		unmappedProjectComposite.setLayoutData(unmappedProjectCompositeData);
		GridLayout unmappedProjectLayout = new GridLayout(1, false);
		unmappedProjectLayout.marginHeight = 0;
		unmappedProjectLayout.marginWidth = 0;
		unmappedProjectComposite.setLayout(unmappedProjectLayout);
		
		Composite transferButtonComposite = new Composite(projectComposite, SWT.NONE);
		GridLayout transferButtonLayout = new GridLayout(1, false);
		transferButtonLayout.marginHeight = 0;
		transferButtonLayout.marginWidth = 0;
		transferButtonComposite.setLayout(transferButtonLayout);
		// Not grabbing space keeps the button column at its preferred width between the two
		// tables.
		transferButtonComposite.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));

		Composite mappedProjectComposite = new Composite(projectComposite, SWT.NONE);
		GridData mappedProjectCompositeData = new GridData(SWT.FILL, SWT.FILL, true, true);
		mappedProjectCompositeData.widthHint = convertWidthInCharsToPixels(40);
		mappedProjectComposite.setLayoutData(mappedProjectCompositeData);
		GridLayout mappedProjectLayout = new GridLayout(1, false);
		mappedProjectLayout.marginHeight = 0;
		mappedProjectLayout.marginWidth = 0;
		mappedProjectComposite.setLayout(mappedProjectLayout);
		
		createUnmappedSection(unmappedProjectComposite);
		createMappedSection(mappedProjectComposite);
		
		// create a job change listener to notify when estimates are finished
		MemoryEstimateManager.getInstance().estimateProjects( new IJobChangeListener[] {
			new JobChangeAdapter() {
				// Runs on the estimation job's thread, possibly after the dialog has closed. The
				// viewers and the estimate are touched only on the UI thread, and only while the
				// shell and its tables are alive.
				@Override
				public void done(IJobChangeEvent event) {
					Shell shell = ManageIndexingSettingsDialog.this.getShell();
					if(shell == null || shell.isDisposed()) {
						//widgets disposed
					} else {
						// asyncExec moves the work to the UI thread, since SWT widgets may only be
						// touched there. The refresh shows the file counts the finished job
						// produced. recalculateEstimate rebuilds the total from scratch because
						// projects moved before their estimates existed added nothing through
						// adjustEstimate.
						shell.getDisplay().asyncExec(new Runnable(){
							@Override
							public void run() {
								// the dialog may have closed since this was posted
								if (unmappedViewer.getControl().isDisposed())
									return;
								unmappedViewer.refresh();
								mappedViewer.refresh();
								recalculateEstimate();
							}
						});
					}
				}
			}
		});
		
		// The callback runs when a project's index status changes. It redraws both tables so the
		// project column's decoration follows, and it returns early once the tables are disposed.
		statusListener = ProjectStyledCellLabelProviderFactory.registerIndexDecorator(container, () -> {
			Control control = unmappedViewer.getControl();
			if (control == null || control.isDisposed()) {
				return;
			}

			unmappedViewer.refresh();
			mappedViewer.refresh();
		});

		// The sets are filled first, then the estimates already available for the initially mapped
		// projects are added. estimatedMemory is still zero here, so this equals a full sum of the
		// known estimates.
		populateProjects();
		adjustEstimate(mappedProjects, null);
		
		// The input object is only handed to the viewer; getElements ignores it and reads the
		// fields directly.
		mappedViewer.setInput(mappedProjects);
		unmappedViewer.setInput(unmappedProjects);
		mappedViewer.refresh(true);
		unmappedViewer.refresh(true);
		
		createTransferButtons(transferButtonComposite);
		
		// The warning row is created only when at least one line applies. buildWarningMessage is
		// called again for the text, and that second call also sets heightInChars.
		if(!buildWarningMessage().isEmpty()) {
			Composite warningMsgComposite = new Composite(container, SWT.NONE);
		    GridLayout gl_warningMsgComposite = new GridLayout();
		    gl_warningMsgComposite.numColumns = 1;
		    warningMsgComposite.setLayout(gl_warningMsgComposite);
		    warningMsgComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		    PixelConverter converter = new PixelConverter(warningMsgComposite);
		    warningLabel = new Label(warningMsgComposite, SWT.WRAP);
		    warningLabel.setText(buildWarningMessage());
		    GridData warningMsgLabelData = new GridData(SWT.FILL, SWT.FILL, true, false);
			// heightInChars is set as a side effect of buildWarningMessage, one line per warning.
			// It must be read after that call.
			warningMsgLabelData.heightHint = converter.convertHeightInCharsToPixels(heightInChars);
			warningLabel.setLayoutData(warningMsgLabelData);
		}
		
		unmappedViewer.getTable().setFocus();
		
		// in case parent has special font
		Dialog.applyDialogFont(container);
		
		// The thread reads getShell once when it starts and stops if that is null or disposed, so
		// it lives as long as this dialog's shell.
		new MemoryUpdateThread().start();
	}
	
	/**
	 * Create UI components that enable the user to change Eclipse memory settings.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	private void createMemorySettingsGroup(Composite parent) {
		createMemoryGroup(parent, Messages.Eclipse_Memory_Settings);
	}
	
	/**
	 * Builds one row: a wrapping title label that takes the spare width, then the
	 * recommended-settings and advanced buttons at their preferred sizes, all inside a composite
	 * spanning three parent columns.
	 */
	private void createMemoryGroup(Composite parent, String title) {
		Composite memorySettingsComposite = new Composite(parent, SWT.NONE);
		GridLayout memorySettingsLayout = new GridLayout();
		memorySettingsLayout.numColumns = 3;
		memorySettingsLayout.makeColumnsEqualWidth = false;
		memorySettingsComposite.setLayout(memorySettingsLayout);
		memorySettingsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 3, 1));

		Label memorySettingsLabel = new Label(memorySettingsComposite, SWT.WRAP);
		memorySettingsLabel.setText(title);
		GridData memorySettingsLabelData = new GridData(SWT.FILL, SWT.FILL, true, false);
		memorySettingsLabel.setLayoutData(memorySettingsLabelData);

		final Button recommendedButton = new Button(memorySettingsComposite, SWT.PUSH);
		recommendedButton.setText(Messages.Set_Recommended);
		GridData recommendedButtonData = new GridData(SWT.CENTER, SWT.TOP, false, false, 1, 1);
		recommendedButton.setLayoutData(recommendedButtonData);
		
		final Button advancedButton = new Button(memorySettingsComposite, SWT.PUSH);
		advancedButton.setText(Messages.Advanced);
		GridData advancedButtonData = new GridData(SWT.CENTER, SWT.TOP, false, false, 1, 1);
		advancedButton.setLayoutData(advancedButtonData);

		recommendedButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The current values are read before saving so that the comparison below sees the
				// old settings. The save runs on every press, even when nothing changes.
				String eclipseIniPath = EclipseMemorySettingsDialog.getEclipseIniPath();
				currentMemorySettings = LoadPreMemortSettings.getPreMemorySettings(eclipseIniPath);
				SaveMemorySettings.saveMemorySettings(eclipseIniPath, recommendedMemorySettings[0], recommendedMemorySettings[1], false);
				// Compares index 0 with index 0 and index 1 with index 1. If either differs, the
				// new settings take effect only after a restart, so the user is asked first.
				if(!recommendedMemorySettings[0].equals(currentMemorySettings[0]) || !recommendedMemorySettings[1].equals(currentMemorySettings[1])) {
					boolean restart = MessageDialog.openQuestion(getShell(), Messages.Restart_Workbench, Messages.The_workbench_must_be_restarted);
					if(restart) {
						// The restart is posted rather than run inline, so the question dialog and
						// this listener finish before the workbench shuts down.
						Display.getCurrent().asyncExec(new Runnable() {
						    @Override
						    public void run() {
						        PlatformUI.getWorkbench().restart();
						    }
						});
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// do nothing
			}
		});

		advancedButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// The handler is run with a null event. An ExecutionException is logged and
					// this dialog stays open.
					EclipseMemorySettingsHandler handler = new EclipseMemorySettingsHandler();
					handler.execute(null);
				} catch (ExecutionException e1) {
					Log.error("Unable to open " + EclipseMemorySettingsHandler.class.getName(), e1);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// do nothing
			}
		});
	}
	
	/**
	 * Builds a three-column row in which the text label spans two columns and the value label sits
	 * right-aligned in the third, at least ten characters wide. The returned value label is the
	 * one callers update later.
	 */
	private Label createInfoRow(Composite parent, String labelText, String initialValue) {
		Composite infoComposite = new Composite(parent, SWT.NONE);
		GridLayout infoCompositeLayout = new GridLayout();
		infoCompositeLayout.numColumns = 3;
		infoCompositeLayout.makeColumnsEqualWidth = false;
		infoComposite.setLayout(infoCompositeLayout);
		infoComposite.setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

		// create the information row
		Label label = new Label(infoComposite, SWT.WRAP);
		label.setText(labelText);
		label.setLayoutData(
				new GridData(GridData.GRAB_HORIZONTAL, GridData.GRAB_VERTICAL, true, true, 2, 1));

		// create the information value display
		Label status = new Label(infoComposite, SWT.WRAP);
		status.setText(initialValue);
		status.setAlignment(SWT.RIGHT);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.GRAB_HORIZONTAL);
		gridData.minimumWidth = convertWidthInCharsToPixels(10);
		status.setLayoutData(gridData);
		
		return status;
	}

	/**
	 * Both tables are built the same way: multi-selection with full-row highlight, a
	 * ColumnComparator for sorting, and a name column and a file-count column whose widths
	 * TableColumnLayout splits by weight.
	 */
	private TableViewer createProjectTable(Composite parent) {
		Composite projectTableComposite = new Composite(parent, SWT.NONE);
		GridData projectTableData = new GridData(SWT.FILL, SWT.FILL, true, true);
		projectTableComposite.setLayoutData(projectTableData);

		TableColumnLayout layout = new TableColumnLayout();
		projectTableComposite.setLayout(layout);

		TableViewer projectTable = new TableViewer(projectTableComposite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		projectTable.getControl().setLayoutData(gridData);
		// Hash lookup lets add, remove and setSelection find IProject elements by equals and
		// hashCode instead of scanning every row.
		projectTable.setUseHashlookup(true);
		projectTable.setComparator(new ColumnComparator());
		projectTable.getTable().setHeaderVisible(true);
		projectTable.getTable().setLinesVisible(true);
		
		TableViewerColumn projectNameColumn = new TableViewerColumn(projectTable, SWT.NONE);
		TableColumn projectNameTableColumn = projectNameColumn.getColumn();
		projectNameTableColumn.setText(Messages.Project);
		projectNameTableColumn.setResizable(true);
		projectNameTableColumn.setMoveable(true);
		projectNameTableColumn.addSelectionListener(createSortListener(projectTable, projectNameTableColumn, 0));
		// With weights 11 and 4, the name column gets 11/15 of the width, about 73 percent, and
		// the file-count column the rest.
		layout.setColumnData(projectNameTableColumn, new ColumnWeightData(11, true));
		projectNameColumn.setLabelProvider(ProjectStyledCellLabelProviderFactory.getProjectStyledCellLabelProvider());
		
		TableViewerColumn fileCountColumn = new TableViewerColumn(projectTable, SWT.NONE);
		TableColumn fileCountTableColumn = fileCountColumn.getColumn();
		fileCountTableColumn.setText(Messages.File_Count);
		fileCountTableColumn.setAlignment(SWT.RIGHT);
		fileCountTableColumn.setResizable(true);
		fileCountTableColumn.setMoveable(true);
		fileCountTableColumn.addSelectionListener(createSortListener(projectTable, fileCountTableColumn, 1));
		layout.setColumnData(fileCountTableColumn, new ColumnWeightData(4, true));
		fileCountColumn.setLabelProvider(new FileCountLabelProvider());
		
		// Starts sorted by name ascending, matching the comparator's default column 0;
		// ColumnComparator reads this direction from the table on every compare.
		projectTable.getTable().setSortColumn(projectNameTableColumn);
		projectTable.getTable().setSortDirection(SWT.UP);
		
		return projectTable;
	}
	
	/**
	 * Returns a header-click listener that points the table's comparator at the given column index
	 * and flips or resets the sort direction. The index must match the cases in
	 * ColumnComparator.compare: 0 for name, 1 for file count.
	 */
	private SelectionAdapter createSortListener( final TableViewer tv, final TableColumn tColumn, final int column) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The cast holds because createProjectTable installs a ColumnComparator on every
				// table it builds.
				ColumnComparator comparator = (ColumnComparator)tv.getComparator();
				comparator.setColumn(column);

				Table table = tv.getTable();
				TableColumn currentSortColumn = table.getSortColumn();
				// Reads the state left by the previous click, so a repeat click on the same header
				// can reverse it.
				int dir = table.getSortDirection();
				
				// if we clicked the same column, flip the direction
				if (currentSortColumn == tColumn) {
					if (dir == SWT.DOWN)
						dir = SWT.UP;
					else
						dir = SWT.DOWN;
				}
				else {
					// otherwise, default to ascending
					dir = SWT.UP;
				}
				
				// The direction is stored on the table before refresh because the comparator reads
				// it from there. Example: name column showing UP, clicked again, becomes DOWN; a
				// click on file count then switches to that column with UP.
				table.setSortDirection(dir);
				table.setSortColumn(tColumn);
				tv.refresh();
			}
		};
	}

	/**
	 * Create UI components for selecting projects to map.
	 * 
	 * 
	 * @param parent
	 *            the parent composite
	 */
	private void createUnmappedSection(Composite parent) {
		
		Label disabledLabel = new Label(parent, SWT.WRAP);
		disabledLabel.setText(Messages.Do_not_map);
		disabledLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
				
		// The content provider ignores the viewer input and returns a fresh array of
		// unmappedProjects, so any change to the set shows up on the next refresh.
		unmappedViewer = createProjectTable(parent);
		unmappedViewer.setContentProvider(new IStructuredContentProvider() {
			
			@Override
			public void dispose() {
				// do nothing
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				// do nothing
				
			}
			
			@Override
			public Object[] getElements(Object inputElement) {
				return unmappedProjects.toArray();
			}
		});
	}

	/**
	 * Create UI components for selecting projects to remove from the mapping settings.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	private void createMappedSection(Composite parent) {
		
		Label enabledLabel = new Label(parent, SWT.WRAP);
		enabledLabel.setText(Messages.Map);
		enabledLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		// Same pattern as the not-mapped table, reading mappedProjects instead.
		mappedViewer = createProjectTable(parent);
		mappedViewer.setContentProvider(new IStructuredContentProvider() {
			
			@Override
			public void dispose() {
				// do nothing
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				// do nothing
				
			}
			
			@Override
			public Object[] getElements(Object inputElement) {
				return mappedProjects.toArray();
			}
		});
	}

	/**
	 * Create UI components to transfer projects between the two project selection
	 * areas.
	 * 
	 * 
	 * @param parent
	 *            the parent composite
	 */
	private void createTransferButtons(Composite parent) {
		// An empty first row, one label high, sits above the four buttons.
		Label spacingLabel = new Label(parent, SWT.NONE);
		GridData spaceComposite = new GridData(SWT.FILL, SWT.TOP, true, false);
		spacingLabel.setLayoutData(spaceComposite);

		final Button addButton = new Button(parent, SWT.PUSH);
		GridData addButtonData = new GridData(SWT.FILL, SWT.TOP, true, false);
		addButton.setLayoutData(addButtonData);
		addButton.setText(Messages.Add_arrow);
		// Enabled states are set from the data here and then kept current by the listeners below.
		// The two move-all buttons follow whether a set is empty; the single-move buttons follow
		// the current selection.
		addButton.setEnabled(!unmappedViewer.getSelection().isEmpty());

		final Button addAllButton = new Button(parent, SWT.PUSH);
		GridData addAllButtonData = new GridData(SWT.FILL, SWT.TOP, true, false);
		addAllButton.setLayoutData(addAllButtonData);
		addAllButton.setText(Messages.Add_All_arrow);
		addAllButton.setEnabled(!unmappedProjects.isEmpty());
		
		final Button removeButton = new Button(parent, SWT.PUSH);
		GridData removeButtonData = new GridData(SWT.FILL, SWT.TOP, true, false);
		removeButton.setLayoutData(removeButtonData);
		removeButton.setText(Messages.Remove_arrow);
		removeButton.setEnabled(!unmappedViewer.getSelection().isEmpty());

		final Button removeAllButton = new Button(parent, SWT.PUSH);
		GridData removeAllButtonData = new GridData(SWT.CENTER, SWT.TOP, false, false);
		removeAllButton.setLayoutData(removeAllButtonData);
		removeAllButton.setText(Messages.Remove_All_arrow);
		removeAllButton.setEnabled(!mappedProjects.isEmpty());
		
		// Selecting in the not-mapped table toggles the add button; the mapped table's listener
		// does the same for the remove button.
		unmappedViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				addButton.setEnabled(!event.getSelection().isEmpty());
			}
		});
		
		// After a move, remove-all is turned on because the moved projects now sit in the mapped
		// set. Add-all stays on only while projects remain on the left.
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addSelectedToMapped();

				removeAllButton.setEnabled(true);
				addAllButton.setEnabled(!unmappedProjects.isEmpty());
			}
		});

		// Double-clicking a not-mapped row does the same as pressing the add button.
		unmappedViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				addSelectedToMapped();

				removeAllButton.setEnabled(true);
				addAllButton.setEnabled(!unmappedProjects.isEmpty());
			}
		});
		
		mappedViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				removeButton.setEnabled(!event.getSelection().isEmpty());
			}
		});
		
		// Mirror of the add button: after moving back, add-all is turned on and remove-all stays
		// on only while mapped projects remain.
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				removeSelectedFromMapped();

				addAllButton.setEnabled(true);
				removeAllButton.setEnabled(!mappedProjects.isEmpty());
			}
		});

		// Double-clicking a mapped row does the same as pressing the remove button.
		mappedViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {

				removeSelectedFromMapped();

				addAllButton.setEnabled(true);
				removeAllButton.setEnabled(!mappedProjects.isEmpty());
			}
		});

		// move all unmapped to mapped (i.e. enable everything)
		addAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The estimate is adjusted before the move because unmappedProjects is cleared two
				// lines later and would then add nothing.
				adjustEstimate(unmappedProjects, null);
				mappedProjects.addAll(unmappedProjects);
				unmappedProjects.clear();
				mappedViewer.refresh();
				unmappedViewer.refresh();

				addAllButton.setEnabled(false);
				removeAllButton.setEnabled(true);
			}
		});

		// move all enabled to disabled
		removeAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same order as add-all: the estimates are subtracted while mappedProjects still
				// holds the projects, and only then are they moved and the set cleared.
				adjustEstimate(null, mappedProjects);
				unmappedProjects.addAll(mappedProjects);
				mappedProjects.clear();
				mappedViewer.refresh();
				unmappedViewer.refresh();

				removeAllButton.setEnabled(false);
				addAllButton.setEnabled(true);
			}
		});
	}

	/**
	 * Moves the selected rows from the left table to the right. The backing sets change first. The
	 * viewers are then updated with add and remove instead of a full refresh, the moved projects
	 * stay selected on the right and focus follows them. The estimate is adjusted last with the
	 * same list.
	 */
	private void addSelectedToMapped() {
		IStructuredSelection currentSelection = (IStructuredSelection) unmappedViewer.getSelection();
		List selectionList = currentSelection.toList();

		mappedProjects.addAll(selectionList);
		unmappedProjects.removeAll(selectionList);

		Object[] selectionArray = currentSelection.toArray();
		mappedViewer.add(selectionArray);
		unmappedViewer.remove(selectionArray);
		// The selection taken from the left table is reused on the right; hash lookup finds the
		// same IProject elements there.
		mappedViewer.setSelection(currentSelection);
		mappedViewer.getControl().setFocus();
		adjustEstimate(selectionList, null);
	}
	
	/**
	 * Reverse of addSelectedToMapped: the sets and viewers move the selection back to the left,
	 * and the moved projects' estimates are subtracted at the end.
	 */
	private void removeSelectedFromMapped() {
		IStructuredSelection currentSelection = (IStructuredSelection) mappedViewer.getSelection();
		List selectionList = currentSelection.toList();

		mappedProjects.removeAll(selectionList);
		unmappedProjects.addAll(selectionList);

		Object[] selectionArray = currentSelection.toArray();
		mappedViewer.remove(selectionArray);
		unmappedViewer.add(selectionArray);
		unmappedViewer.setSelection(currentSelection);
		unmappedViewer.getControl().setFocus();

		adjustEstimate(null, selectionList);
	}
	
	/**
	 * Runs on the UI thread every five seconds through MemoryUpdateThread. Passing two nulls to
	 * adjustEstimate adds and subtracts nothing; it only re-runs the check that rebuilds a
	 * negative estimate.
	 */
	synchronized private void refreshAvailableMemory() {
		availableMemory = computeAvailableMemory();
		adjustEstimate(null, null);
	}
	
	/**
	 * Example: a 4 GiB max with 1 GiB used leaves 3,221,225,472 bytes; a graph of 1,000,000 nodes
	 * and 2,000,000 edges adds 3,000,000 × 200 = 600,000,000, giving 3,821,225,472.
	 * MemoryUsage.getMax returns -1 when no maximum is defined, and Math.max keeps the result from
	 * going below zero.
	 */
	synchronized private long computeAvailableMemory() {
		MemoryUsage memoryUsage = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
		long freeMemory = memoryUsage.getMax() - memoryUsage.getUsed();
		
		// Add estimate of memory used by the graph
		Graph graph = Graph.U;
		long estimatedBytesUsedByGraph = graph.nodes().size() * NODE_MEMORY_ESTIMATE + graph.edges().size() * EDGE_MEMORY_ESTIMATE;
		
		return Math.max(freeMemory + estimatedBytesUsedByGraph, 0);
	}
	
	/**
	 * Full sum over mappedProjects, counting a project that has no estimate yet as zero; it
	 * rebuilds estimatedMemory whenever the incremental total cannot be relied on.
	 */
	synchronized private long sumMappedEstimates() {
		long total = 0;
		MemoryEstimateManager memoryEstimateManager = MemoryEstimateManager.getInstance();
		for(IProject project : mappedProjects) {
			IProjectMemoryEstimate estimate = memoryEstimateManager.getMemoryEstimate(project);
			total += estimate == null ? 0 : estimate.getEstimate();
		}	
		
		if(total < 0) {
			// a negative sum means the total overflowed, so report the largest possible estimate
			total = Long.MAX_VALUE;
		}
		
		return total;
	}
	
	/**
	 * Example: 3 GiB available and a 5 GiB estimate leave -2 GiB, shown as "-2.00 GB" in red with
	 * the memory warning; a result of zero or more shows in black and clears the warning.
	 */
	synchronized private void updateLabels() {
		estimateLabel.setText(formatBytes(estimatedMemory));
		long remainingMemory = availableMemory-estimatedMemory;
		remainingLabel.setText(formatBytes(remainingMemory));
		if(remainingMemory < 0) {
			remainingLabel.setForeground(RED_COLOR);
			setWarningMessage(Messages.The_estimated_amount_of_memory);
		} else {
			remainingLabel.setForeground(BLACK_COLOR);
			setWarningMessage(null);
		}
	}
	
	/**
	 * Replaces the running total with a fresh sum of the mapped projects' current estimates.
	 */
	synchronized private void recalculateEstimate() {
		estimatedMemory = sumMappedEstimates();
	}
	
	/**
	 * Adds each added project's current estimate and subtracts each removed one's, skipping
	 * projects with no estimate yet; either argument may be null. Example: total 300 MB, add a 100
	 * MB project and remove a 50 MB one, giving 350 MB. A project moved in before its estimate
	 * existed but moved out after subtracts more than it added, which is how the total can fall
	 * below zero.
	 */
	synchronized private void adjustEstimate(Collection<IProject> added, Collection<IProject> removed) {
		if(added != null) {
			for(IProject project : added) {
				IProjectMemoryEstimate estimate = MemoryEstimateManager.getInstance().getMemoryEstimate(project);
				if(estimate != null){
					estimatedMemory += estimate.getEstimate();
				}
			}
		}
		
		if(removed != null) {
			for(IProject project : removed) {
				IProjectMemoryEstimate estimate = MemoryEstimateManager.getInstance().getMemoryEstimate(project);
				if(estimate != null) {
					estimatedMemory -= estimate.getEstimate();
				}
			}
		}
		
		if(estimatedMemory < 0) {
			// as a sanity check, if the estimate becomes negative recalculate sum from scratch
			recalculateEstimate();
		}
	}
	
	/**
	 * Sorts each open, visible workspace project into one table or none. The nature checks only
	 * feed the counts for the warning message. Whether a project appears depends on
	 * ProjectPropertiesUtil: projects it cannot index are left out, enabled ones go to the mapped
	 * set and indexedProjects, and the rest go to the not-mapped set.
	 */
	private void populateProjects() {
		
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		Set<IProject> javaProjects = new HashSet<>();
		Set<IProject> cProjects = new HashSet<>();
		Set<IProject> otherProjects = new HashSet<>();
	
		for (IProject p : projects) {

			// Closed and hidden projects are neither counted nor shown.
			if(!p.isOpen() || p.isHidden()) {
				continue;
			}
			
			String name = p.getName();
			
			// Check for enabled natures
			try {

				// The Java nature is tested first, so a project with both Java and C natures
				// counts once, as Java.
				if(p.isNatureEnabled("org.eclipse.jdt.core.javanature")) {

					javaProjects.add(p);

				} else if(p.isNatureEnabled("org.eclipse.cdt.core.cnature") || p.isNatureEnabled("org.eclipse.cdt.core.ccnature")) {

					cProjects.add(p);
					
				} else {
					
					// do not add projects that have a leading '.'
					if(!name.startsWith(".")) {
						otherProjects.add(p);
					}
				}

			} catch (CoreException exception) {
				// When natures cannot be read, the project is left out of all counts but still
				// goes through the indexing check below.
				Log.debug("Error testing project natures", exception);
			}
			
			// Check for unsupported / disabled natures
			if (!ProjectPropertiesUtil.canIndexProject(p)) {
				
				// Stays empty if the description cannot be read, so the loop below does nothing
				// and the project keeps its count.
				String[] natures = new String[0];
				
				try {

					natures = p.getDescription().getNatureIds();
					
				} catch (CoreException exception) {
					Log.debug("Error getting project nature IDs", exception);
				}

				// remove the project we have already added to remote projects
				for (String natureId : natures) {
					// Only otherProjects is touched, so a project with such a nature keeps any
					// Java or C count; the loop stops at the first match because one removal is
					// enough.
					if(natureId.startsWith("org.eclipse.rse")) {
						otherProjects.remove(p);
						break;
					}
				}
				
				// Lists every nature ID read, or an empty list when none could be read.
				Log.debug(String.format("Project '%s' not supported by Atlas mapping. Nature IDs: %s", name, Arrays.toString(natures)));
			} else if (ProjectPropertiesUtil.isIndexingEnabled(p)) {
				mappedProjects.add(p);
				indexedProjects.add(p);
			} else {
				unmappedProjects.add(p);
			}
			
			// Updated on every pass; the values left after the last project are what
			// buildWarningMessage reads.
			javaProjectCount = javaProjects.size();
			cProjectCount = cProjects.size();
			otherProjectCount = otherProjects.size();
			
		}
	}

	/**
	 * Builds one localized line per category of project that cannot be handled, choosing the
	 * singular or plural message by count. Java and C lines appear only when the matching support
	 * bundle is absent; the other-projects line appears whenever such projects exist. Example: no
	 * Java bundle, three Java projects and one other project give two lines joined by a newline,
	 * and heightInChars becomes 2. With no lines it returns an empty string.
	 */
	private String buildWarningMessage() {
		List<String> list = new ArrayList<String>();
		heightInChars = 0;
		// Platform.getBundle returns null when no bundle with that symbolic name is installed.
		Bundle javaSupportBundle = Platform.getBundle("com.garravik.atlas.java.core");
		Bundle cSupportBundle = Platform.getBundle("com.garravik.atlas.c.core");

		if (javaSupportBundle == null && javaProjectCount > 0) {
			String s;
			if (javaProjectCount > 1) {
				s = Messages.Unsupported_project_Java_multiple;
			} else {
				s = Messages.Unsupported_project_Java_single;
			}
			// The count is the only argument passed to MessageFormat.format for the chosen
			// message.
			list.add(MessageFormat.format(s, javaProjectCount));
		}

		if (cSupportBundle == null && cProjectCount > 0) {
			String s;
			if (cProjectCount > 1) {
				s = Messages.Unsupported_project_C_multiple;
			} else {
				s = Messages.Unsupported_project_C_single;
			}
			list.add(MessageFormat.format(s, cProjectCount));
		}

		if (otherProjectCount > 0) {
			String s;
			if (otherProjectCount > 1) {
				s = Messages.Unsupported_project_other_multiple;
			} else {
				s = Messages.Unsupported_project_other_single;
			}
			list.add(MessageFormat.format(s, otherProjectCount));
		}
		heightInChars = list.size();
		return list.stream().collect(Collectors.joining("\n"));
	}

	/**
	 * Create contents of the button bar.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		
		// Cancel closes without saving. Save applies the sets without re-mapping; the re-map save
		// button is the default button and also starts indexing.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		
		createButton(parent, Messages.Save, false, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				applySettings(false);
			}
		});
		
		createButton(parent, Messages.Save_and_Re_Map, true, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				applySettings(true);
			}
		});
	}

	/**
	 * The job receives the live mappedProjects and unmappedProjects sets rather than copies, and
	 * it may run after okPressed has closed the dialog.
	 */
	private void applySettings(boolean reMap) {
		new ApplyProjectSettingsJob(mappedProjects, unmappedProjects, reMap).schedule();
		okPressed();
	}

	@Override
	protected boolean apply() {
		// Always reports success; the settings are written by ApplyProjectSettingsJob, not here.
		return true;
	}

	@Override
	public boolean close() {
		// The index-status listener is unregistered before the widgets go away, so later status
		// changes no longer call into this dialog.
		ProjectStyledCellLabelProviderFactory.unregisterIndexDecorator(statusListener);
		return super.close();
	}
	
	/**
	 * Scales by powers of 1024 and picks the largest unit whose magnitude is above 1, with two
	 * decimals; Math.abs lets a negative amount pick its unit the same way. Examples: 1536 bytes
	 * give "1.50 KB", 3,221,225,472 bytes give "3.00 GB", and exactly 1,048,576 bytes give
	 * "1024.00 KB" because 1 MB is not above 1.
	 */
	private static String formatBytes(long bytes) {

		final double factor = 1024; // definition of KB, MB, GB, etc is a factor of 1024
		final double kb = ((double) bytes) / factor;
		final double mb = kb / factor;
		final double gb = kb / (factor * factor);
		final double tb = kb / (factor * factor * factor);
		String result = "";
		DecimalFormat df = new DecimalFormat("0.00");

		if (Math.abs(tb) > 1) {
			result = df.format(tb).concat(" TB");
		} else if (Math.abs(gb) > 1) {
			result = df.format(gb).concat(" GB");
		} else if (Math.abs(mb) > 1) {
			result = df.format(mb).concat(" MB");
		} else {
			result = df.format(kb).concat(" KB");
		}

		return result;
	}
	
	/**
	 * Writes the chosen settings off the UI thread. The constructor keeps the given collections as
	 * they are, so the job sees whatever they hold when run reads them.
	 */
	private static class ApplyProjectSettingsJob extends Job {

		private final Collection<IProject> enabledProjects;
		private final Collection<IProject> disabledProjects;
		private final boolean reMap;

		public ApplyProjectSettingsJob(Collection<IProject> enabledProjects, Collection<IProject> disabledProjects, boolean reMap) {
			super(Messages.Applying_Project_Settings);
			this.enabledProjects = enabledProjects;
			this.disabledProjects = disabledProjects;
			this.reMap = reMap;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// apply preference settings
			ProjectPropertiesUtil.setIndexingEnabledAndDisabled(this.enabledProjects, this.disabledProjects, !this.reMap);

			// if set, schedule an index-all job to kick off
			if (this.reMap) {
				// Indexing of the workspace is started only after the settings call has returned.
				UIIndexingUtil.indexWorkspace(false);
			}

			// Returns OK whatever the two calls did.
			return Status.OK_STATUS;
		}

	}

	/**
	 * class ColumnComparator
	 */
	class ColumnComparator extends ViewerComparator {
		/**
		 * Index of the sort column, changed by header clicks through createSortListener: 0 is the
		 * project name, 1 the file count.
		 */
		private int column = 0;

		/**
		 * Constructor for the column comparator
		 */
		public ColumnComparator() {
			column = 0;
		}

		/**
		 * Set the sort column
		 * 
		 * @param column
		 */
		public void setColumn(int column) {
			this.column = column;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers.
		 * Viewer, java.lang.Object, java.lang.Object)
		 */
		public int compare(Viewer viewer, Object e1, Object e2) {
			// The casts rely on both content providers supplying only IProject elements. Names
			// compare without regard to case. File counts put larger counts first when the
			// direction is UP, and any other column index compares as equal. The sign of the
			// result is flipped for DOWN.
			IProject p1 = (IProject) e1;
			IProject p2 = (IProject) e2;
			
			// get the direction and set the sign of the comparison value to support direction toggling
			int direction = ((TableViewer)viewer).getTable().getSortDirection();

			int rc = 0;
			
			MemoryEstimateManager memoryEstimateManager = MemoryEstimateManager.getInstance();

			switch (column) {

			case 0:
				String s1 = p1.getName();
				String s2 = p2.getName();
				rc = s1.compareToIgnoreCase(s2);
				break;

			case 1:
				IProjectMemoryEstimate estimate1 = memoryEstimateManager.getMemoryEstimate(p1);
				IProjectMemoryEstimate estimate2 = memoryEstimateManager.getMemoryEstimate(p2);
				long numFiles1 = 0;
				long numFiles2 = 0;
				if(estimate1 != null) {
					numFiles1 = estimate1.getFileCount();
				}
				if(estimate2 != null) {
					numFiles2 = estimate2.getFileCount();
				}
				
				// Subtracting as longs keeps the difference exact, and only its sign is used.
				// Example: 10 files against 25 gives 15, so rc is 1 and the 25-file project sorts
				// first. A project without an estimate counts as 0 files.
				long cmp = numFiles2 - numFiles1; // using numFiles2 to put higher numbers first
				
				if (cmp < 0) {
					rc = -1;
				} else if (cmp > 0) {
					rc = 1;
				} else {
					rc = 0;
				}
				break;

			default:
				rc = 0;
			}
			
			// Example: "alpha" and "Beta" compare negative, so alpha comes first going UP and last
			// going DOWN.
			if (direction == SWT.DOWN) {
				rc = -rc;
			}

			return rc;
		}
	}

	/**
	 * class FileCountLabelProvider
	 */
	class FileCountLabelProvider extends ColumnLabelProvider {
		
		public FileCountLabelProvider() {
			// do nothing
		}

		/**
		 * Shows the project's file count, or an empty cell when there is no estimate yet or the
		 * count is -1.
		 */
		public String getText(Object element) {
			String label = "";
			IProject project = (IProject) element;
			MemoryEstimateManager memoryEstimateManager = MemoryEstimateManager.getInstance();
			IProjectMemoryEstimate estimate = memoryEstimateManager.getMemoryEstimate(project);
			if(estimate != null){
				long files = estimate.getFileCount();
				if(files != -1) {
					label = String.valueOf(files);
				}
			}
			return label;
		}
	}

	/**
	 * class MemoryLabelProvider
	 */
	class MemoryLabelProvider extends ColumnLabelProvider {
		
		public MemoryLabelProvider() {
			// do nothing
		}

		/**
		 * Shows the project's estimate formatted by formatBytes, or an empty cell when none exists
		 * yet.
		 */
		public String getText(Object element) {
			String label = "";
			IProject project = (IProject) element;
			MemoryEstimateManager memoryEstimateManager = MemoryEstimateManager.getInstance();
			IProjectMemoryEstimate estimate = memoryEstimateManager.getMemoryEstimate(project);
			if(estimate != null){
				long bytes = estimate.getEstimate();
				label = formatBytes(bytes);
			}
			return label;
		}
	}
	
	/**
	 * Timer for the available-memory figure: while the dialog's shell is alive, it posts
	 * refreshAvailableMemory to the UI thread and then sleeps five seconds.
	 */
	private class MemoryUpdateThread extends Thread {
		
		public MemoryUpdateThread() {
			super(Messages.Memory_Update);
		}

		@Override
        public void run() {
			// The shell is read once, and the loop ends only when it is disposed or was null from
			// the start.
			Shell shell = ManageIndexingSettingsDialog.this.getShell();
			while(shell != null && !shell.isDisposed()){
			    try {
					shell.getDisplay().asyncExec(new Runnable(){
						@Override
						public void run() {
							// The shell can close between posting and running, so disposal is
							// checked again here on the UI thread.
							if(!shell.isDisposed()){
								refreshAvailableMemory();
							}
						}
					});
			        // Any Throwable, such as an interrupt during sleep or asyncExec on a disposed
			        // display, is printed, and the loop goes back to re-test the shell.
			        sleep(5000);
			    } catch (Throwable t) {
			        System.out.println(t);
			    }
			}
        }
	}
	
}
