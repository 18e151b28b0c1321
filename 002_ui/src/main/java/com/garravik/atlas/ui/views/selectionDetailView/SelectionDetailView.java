package com.garravik.atlas.ui.views.selectionDetailView;

import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.db.set.RetainedProxyGraphElementAtlasHashSet;
import com.garravik.atlas.core.indexing.IndexStatus;
import com.garravik.atlas.core.indexing.IndexStatusUtil;
import com.garravik.atlas.core.indexing.IndexingUtil;
import com.garravik.atlas.core.log.Log;
import com.garravik.atlas.core.markup.IMarkup;
import com.garravik.atlas.core.markup.Markup;
import com.garravik.atlas.core.markup.MarkupProperty;
import com.garravik.atlas.core.query.Q;
import com.garravik.atlas.core.script.Common;
import com.garravik.atlas.core.script.FrontierEdge;
import com.garravik.atlas.core.script.FrontierStyledResult;
import com.garravik.atlas.core.script.StyledResult;
import com.garravik.atlas.core.usage.AtlasUsageTracker;
import com.garravik.atlas.ui.Activator;
import com.garravik.atlas.ui.internal.l10n.Messages;
import com.garravik.atlas.ui.scripts.selections.AtlasSmartViewScript;
import com.garravik.atlas.ui.scripts.selections.IExplorableScript;
import com.garravik.atlas.ui.scripts.selections.IResizableScript;
import com.garravik.atlas.ui.selection.FrontierEdgeExploreUtil;
import com.garravik.atlas.ui.selection.IAtlasSelectionListener;
import com.garravik.atlas.ui.selection.IFrontierEdgeExploreListener;
import com.garravik.atlas.ui.selection.SelectionContext;
import com.garravik.atlas.ui.selection.SelectionUtil;
import com.garravik.atlas.ui.selection.event.FrontierEdgeExploreEvent;
import com.garravik.atlas.ui.selection.event.IAtlasSelectionEvent;
import com.garravik.atlas.ui.status.AtlasStatusTracker;
import com.garravik.atlas.ui.util.PartAdapter2;
import com.garravik.atlas.ui.viewer.graph.AtlasGraphSearcher;
import com.garravik.atlas.ui.viewer.graph.ImagePool;
import com.garravik.atlas.ui.viewer.graph.YEdSummaryView;
import com.garravik.atlas.ui.viewer.graph.ZoomUtil;
import com.garravik.atlas.ui.views.AtlasGraphView;
import com.garravik.atlas.ui.views.AtlasUI;
import com.garravik.atlas.ui.views.UpdateThread;
import com.yworks.eclipse.sample.GraphEditorPlugin;
import com.yworks.eclipse.sample.LayoutUtil;
import com.yworks.eclipse.sample.actions.ZoomToSelectionAction;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.JComponent;

import org.eclipse.albireo.core.SwingControl;
import org.eclipse.albireo.core.ThreadingHandler;
import org.eclipse.albireo.core.annotations.AwtThread;
import org.eclipse.albireo.core.annotations.BackgroundThread;
import org.eclipse.albireo.core.annotations.SwtThread;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import y.j.v;
import y.j.z;
import y.j.zf;

public class SelectionDetailView extends AtlasGraphView implements IAtlasSelectionListener {

	/******************************************************************************/
	/* Data Members */
	/******************************************************************************/

	/** Resize Controls */
	private StepView stepView;
	private StepController stepController;

	/** Color properties */
	private static final Color highlightColor = new Color(0xff, 0xfd, 0x28);

	/** <PROJECT_SEPARATOR> */
	public static final String PROJECT_NAME_SEPARATOR = "<PROJECT_SEPARATOR>";

	/** Current script to execute. */
	// guarded by script (itself)
	private AtomicReference<AtlasSmartViewScript> script = new AtomicReference<AtlasSmartViewScript>(null);

	/** indicates if we should accept selection changed events */
	// guarded by this (SDV)
	private boolean linkWithSelection = true;

	/** Update Thread Manager */
	private GraphUpdateThread updateThread;

	/** Toolbox project we last searched for custom selection scripts */
	// guarded by this (SDV)
	private String toolboxProject;

	/** ID of script to select after loading scripts */
	private String savedScriptId;

	/** the most recently activated SDV **/
	private static SelectionDetailView activeSDV = null;

	/** indicates if initialization has been done **/
	private volatile boolean initialized = false;

	/** stores the last selection that was received */
	private AtomicReference<IAtlasSelectionEvent> lastSelection = new AtomicReference<IAtlasSelectionEvent>();

	/** stores the last selection that was graphed */
	private AtomicReference<IAtlasSelectionEvent> graphedSelection = new AtomicReference<IAtlasSelectionEvent>();

	/** State of the currently selected script. */
	private AtomicReference<SelectedScriptState> scriptState = new AtomicReference<SelectionDetailView.SelectedScriptState>(
			SelectedScriptState.NONE);

	/** Returns the name of this view */
	public String getPluginName() {
		return "Atlas Smart View";
	}

	/**
	 * If a selection has been received, push an update request to the
	 * update thread to redraw last selection
	 */
	public void refreshView() {
		// refreshView redraws the last received selection, while resizeGraph redraws the last
		// graphed one.
		if (lastSelection.get() != null)
			updateThread.requestUpdate(lastSelection.get());
	}

	/**
	 * If we're currently displaying a graph, push an update request to the
	 * update thread to redraw last graphed selection
	 */
	public void resizeGraph() {
		if (graphedSelection.get() != null)
			updateThread.requestUpdate(graphedSelection.get());
	}

	/**
	 * Returns the selection last displayed by the view.
	 * 
	 * @return
	 */
	public IAtlasSelectionEvent getLastGraphedSelection() {
		return graphedSelection.get();
	}

	/**
	 * Returns the active SDV - the SDV that was most recently activated
	 * 
	 * @return
	 */
	public static SelectionDetailView getActiveSDV() {
		return activeSDV;
	}

	/**
	 * Swaps the active SDV for the provided sdv and returns the old SDV
	 * 
	 * @param sdv
	 * @return
	 */
	private static SelectionDetailView swapActiveSDV(SelectionDetailView sdv) {
		SelectionDetailView oldSDV = activeSDV;
		activeSDV = sdv;
		return oldSDV;
	}

	/**
	 * Loads initial data needed for persistence and setups listeners that do
	 * not interact with the UI
	 */
	@Override
	public synchronized void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		final String secondaryId = site.getSecondaryId();
		site.getPage().addPartListener(partListener);

		String savedProjectName = memento == null ? null : memento.getString(TOOLBOX_PROJECT_KEY);
		Boolean savedLinkState = memento == null ? null : memento.getBoolean(EDITOR_LINK_STATE_KEY);
		String scriptId = memento == null ? null : memento.getString(SCRIPT_STATE_KEY);
		// Kept so the loader job can resolve the id again once custom scripts are registered.
		savedScriptId = scriptId;
		// one time call. calls setScript method
		scriptMenuSelected(SelectionScripts.getScriptForId(scriptId, this), false);

		// Setup project: the project name comes from the secondary id or the
		// saved memento, then a job loads the project scripts
		String projectName = secondaryId;
		if (projectName == null)
			projectName = savedProjectName;
		String atlasProject = null;
		if (!(projectName == null || "".equals(projectName.trim()))) {
			// The toolbox project is the part of the name before the separator. For example,
			// "demo<PROJECT_SEPARATOR>x" gives "demo"; a name without it, as saveState writes it,
			// is the project itself. An empty prefix means no toolbox project.
			int separator = projectName.indexOf(PROJECT_NAME_SEPARATOR);
			atlasProject = separator < 0 ? projectName : projectName.substring(0, separator);
			if ("".equals(atlasProject))
				atlasProject = null;
		}
		loadProjectScripts(atlasProject);

		// Restore editor link value
		linkWithSelection = savedLinkState == null ? true : savedLinkState;

		// Listen to selections
		SelectionUtil.addSelectionListener(this);
	}

	@Override
	public synchronized void saveState(IMemento memento) {
		super.saveState(memento);
		memento.putString(TOOLBOX_PROJECT_KEY, toolboxProject);
		memento.putBoolean(EDITOR_LINK_STATE_KEY, linkWithSelection);
		memento.putString(SCRIPT_STATE_KEY, SelectionScripts.getScriptId(script.get()));
	}

	/**
	 * Loads selection scripts in another thread
	 * 
	 * @param projectName
	 */
	private synchronized void loadProjectScripts(String projectName) {
		new Job(Messages.Loading_Smart_View_scripts) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					IProject toolboxProject = null;
					if (projectName != null)
						toolboxProject = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);

					// Load selection scripts from toolbox project
					SelectionScriptLoader scriptLoader = SelectionScriptLoader.createLoader(toolboxProject);
					List<AtlasSmartViewScript> loadedCustomScripts = scriptLoader.loadScripts();

					// Add customized scripts
					SelectionScripts.clearCustomizedScripts();
					for (AtlasSmartViewScript customScript : loadedCustomScripts)
						SelectionScripts.addCustomizedScript(customScript);

					// Set toolbox project
					synchronized (SelectionDetailView.this) {
						SelectionDetailView.this.toolboxProject = projectName;

						// setup scripts
						if (savedScriptId != null){
								scriptMenuSelected(SelectionScripts.getScriptForId(savedScriptId, SelectionDetailView.this), false);
						}
					}

					// The dropdown is an SWT widget, so it is updated on the display thread. It is
					// null until the part controls exist.
					ThreadingHandler.getInstance().syncExec(PlatformUI.getWorkbench().getDisplay(),
							new Runnable() {
						@Override
						public void run() {
							if (dropdownMenu != null) {
								dropdownMenu.setItems(SelectionScripts.getAllScriptTitles());
								dropdownMenu.setSelection(script.get().getTitle());
							}
						}
					});
				} catch (Exception e) {
					return new Status(IStatus.ERROR, Activator.PLUGIN_ID,
							"Problem loading Smart View scripts", e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	public AtlasSmartViewScript getScript() {
		return script.get();
	}

	/******************************************************************************/
	/* Simple Life Cycle Support */
	/******************************************************************************/

	/**
	 * Sets the script for the view. Also sets the graph to the result of the
	 * selection with the new script.
	 * 
	 * @param script
	 */
	void setScript(AtlasSmartViewScript script) {
		// Computed before the new script is stored. Comparing afterwards would always find them
		// equal.
		boolean scriptChanged = !this.script.get().equals(script);
		this.script.set(script);
		setPartName(script.getTitle() + ": " + getPluginName());
		// Re-runs the last received selection with the new script.
		if (lastSelection.get() != null)
			selectionChanged(lastSelection.get());

		// the step controller is not created in headless mode
		if (stepController == null)
			return;

		// stepView and stepController are Swing-side objects, so they are changed on the AWT
		// thread.
		ThreadingHandler.getInstance().invokeLater(() -> {
			if (script instanceof IResizableScript) {
				// reset the resize widget if the graph is being built from a fresh selection or it needs to be reset to evaluate the new script
				boolean wasReset = false;
				// With nothing graphed yet, the widget is reset for a fresh selection. Otherwise
				// it is shown, and it is reset only when the script changed. wasReset prevents a
				// second reset.
				if (graphedSelection.get() == null) {
					stepController.reset();
					wasReset = true;
				} else {
					stepView.setVisible(true);
				}

				// reset the resize widget if the script has changed
				if (scriptChanged && !wasReset) {
					stepController.reset();
				}
			} else {
				stepView.setVisible(false);
			}
		});
	}

	/**
	 * If set to false, then view will no longer update according to selections.
	 * 
	 * @param link
	 */
	public synchronized void setSpecializedLinkWithSelection(boolean link) {
		linkWithSelection = link;
	}

	/**
	 * Returns whether the SDV's are linked with selection
	 * 
	 * @return
	 */
	public synchronized boolean getSpecializedLinkWithSelection() {
		return this.linkWithSelection;
	}

	/**
	 * Initializes SWT widgets before AWT commands
	 */
	@BackgroundThread
	protected void createPartControlInBackground(final Composite c, IProgressMonitor monitor) throws Throwable {
		super.createPartControlInBackground(c, monitor);

		ThreadingHandler threadingHandler = ThreadingHandler.getInstance();

		// do the rest of the initialization on the SWT Thread
		threadingHandler.syncExec(PlatformUI.getWorkbench()
				.getDisplay(), new Runnable() {
			@Override
			public void run() {
				swingControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

				/* Create the subframe with a stack layout above a search bar */
				subBar = new AtlasUI.SubBarComposite(c, 4);

				/*
				 * Create the stack layout to go above the search bar The search
				 * bar is not initially visible
				 */
				stackComposite = new AtlasUI.StackComposite(subBar);

				/*
				 * Must create displaySelect before the search bar or search bar
				 * has problems initially resizing
				 */
				dropdownMenu = new AtlasUI.DropdownCombo(stackComposite);

				/* Calls setScript method */
				dropdownMenu.setItems(SelectionScripts.getAllScriptTitles());
				dropdownMenu.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						/* Flag a new script if necessary */
						scriptMenuSelected(SelectionScripts.getScriptForTitle(dropdownMenu.getSelection(),
								SelectionDetailView.this), false);
					}
				});

				/* Call setScript method */
				dropdownMenu.setSelection(script.get().getTitle());

				/* Create the search bar in the stack */
				searchBar = new AtlasUI.SearchBar(stackComposite) {
					@Override
					public void onSearchCancelled() {
						setSearchBarVisible(false);
					}
				};

				/* Create the button to turn on the search bar */
				searchButton = new AtlasUI.SearchToggleButton(subBar);
				searchButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						setSearchBarVisible(!isSearchBarVisible());
					}
				});

				/* Create the message label */
				statusMessage = new AtlasUI.StatusMessage(subBar);

				/*
				 * Turn the search bar off by default. Implicitly sets the
				 * correct size of the frame
				 */
				setSearchBarVisible(false);

				/* LAST add the Atlas logo to the subframe */
				atlasLogo = new AtlasUI.AtlasLogo(subBar);

				/*
				 * Hook the key listener on all widgets of the subframe
				 */
				hookSWTKeyListenerRec(subBar);

				c.layout(true);
			}
		});

		// Do the initialization of AWT & related on the AWT Thread
		threadingHandler.invokeAndWait(() -> {
				// Add the step view and hook up the step controller
				stepView = new StepView();
				stepView.createContent();
				Supplier<StepModel> modelSupplier = () -> {
					if (script.get() instanceof IResizableScript) {
						IResizableScript resizableScript = (IResizableScript) script.get();
						int defaultStepTop = resizableScript.getDefaultStepTop();
						int defaultStepBottom = resizableScript.getDefaultStepBottom();
						// Integer.MAX_VALUE as a default step sets the matching max flag. For
						// example, defaults of 1 and MAX_VALUE give topMax false and bottomMax
						// true.
						return new StepModel(defaultStepTop, defaultStepBottom, defaultStepTop == Integer.MAX_VALUE,
								defaultStepBottom == Integer.MAX_VALUE);
					}
					// Non-resizable scripts get no step model.
					return null;
				};
				// The controller redraws the last graphed selection whenever the steps change.
				stepController = new StepController(()->resizeGraph(), modelSupplier);
				stepController.setStepView(stepView);

				// Add the stepView to the Swing component that displays
				// the canvas on the SWT Layer
				SwingControl swingControl = getSwingControl();
				if (swingControl != null) {
					JComponent swingComponent = swingControl.getSwingComponent();
					if (swingComponent != null) {
						// Important to put the stepView on top
						swingComponent.add(stepView, 0);
					}
				}

				// Keep track of the key listeners so they can be propagated
				hookAWTKeyListener(getView().getCanvasComponent());
				for (Component component : stepView.getComponents())
					hookAWTKeyListener(component);
				
				// Create update thread (also on the AWT Thread)
				updateThread = new GraphUpdateThread();
				updateThread.start();
		});

		/*
		 * Schedule related code on the SWT Thread, since it uses SWT widgets.
		 */
		threadingHandler.syncExec(PlatformUI.getWorkbench()
				.getDisplay(), new Runnable() {
					@Override
					public void run() {
						// requires SWT widgets which are unsafe from the background
						AtlasStatusTracker.pushStatusMessage(SelectionDetailView.this);
					}
				});

		/*
		 * Mark the view as initialized so that selection events are processed
		 */
		initialized = true;
	}

	/**
	 * causes the view to re-evaluate the last selection
	 */
	public void evaluateSelection() {
		lastSelection.set(SelectionUtil.getLastSelectionEvent());
		updateThread.requestUpdate(lastSelection.get());
	}

	/** registers this view as the frontier edge explore listener */
	@Override
	public synchronized void setFocus() {
		super.setFocus();
		FrontierEdgeExploreUtil.setExploreListener(frontierEdgeListener);
	}

	@Override
	public void dispose() {
		// Kill the update thread
		if (updateThread != null)
			updateThread.cancel();

		// Dispose customized selection scripts
		SelectionScripts.removeSmartViewScripts(this);

		// Clear the Selection Script State
		SelectionScriptState.removeScriptForView(this);

		// Stop selection listening
		SelectionUtil.removeSelectionListener(this);
		// A closed view is no longer the active SDV
		if (activeSDV == this)
			swapActiveSDV(null);
		super.dispose();
	}

	/**
	 * setFocus registers this listener, so explore events go to the most recently focused view.
	 */
	private IFrontierEdgeExploreListener frontierEdgeListener = new IFrontierEdgeExploreListener() {
		@Override
		public void onExplored(FrontierEdgeExploreEvent event) {
			updateThread.requestUpdate(event);
		}
	};

	static {
		SelectionScriptState.init();
	}

	/**
	 * Stores the time that the <code>selectionChanged</code> method should stop
	 * ignoring selection events.
	 * <p>
	 * There are times when we don't want to allow SDV to respond to own
	 * selection events.
	 */
	private long suppressUntilMillis = Long.MIN_VALUE;

	/**
	 * The amount of the delay for suppression of selection updates just after
	 * the last time this view was the selection provider.
	 */
	private static final long SELECTION_HOLD_MILLIS = 1500L;

	/**
	 * Informs this <code>SDV</code> that the returned selection from <code>
	 * SelectionUtil.getLastSelection</code> has changed. Sets the current
	 * selection and reprocesses, if this <code>SDV</code> should respond to
	 * updates.
	 */
	public synchronized void selectionChanged(IAtlasSelectionEvent event) {
		// Ignore selections until the view is initialized
		if (!initialized)
			return;

		if (linkWithSelection) {
			final long now = System.currentTimeMillis();
			// This view contributed the selection, so events from other parts are ignored for
			// SELECTION_HOLD_MILLIS. For example, an own selection at 10000 ms blocks other events
			// until 11500 ms. Own events never replace lastSelection.
			if (equals(event.getContributingPart())) {
				// This view is the selection provider; ignore selection
				// events for a short while
				suppressUntilMillis = now + SELECTION_HOLD_MILLIS;
			} else if (now < suppressUntilMillis) {
				return;
			} else {
				lastSelection.set(event);
				// The selection is recorded even while the index is not READY, so refreshView can
				// redraw it later. Only the update request is skipped.
				if (IndexStatusUtil.getIndexStatus() == IndexStatus.READY) {
					updateThread.requestUpdate(event);
				}
			}
		}
	}

	/******************************************************************************/
	/* Script State Handling */
	/******************************************************************************/

	private enum SelectedScriptState {
		READY, UPDATING, CANCELED, ERROR, NONE
	}

	/**
	 * Begins an asynchronous update on the provided script from the Dropdown
	 * Menu
	 * 
	 * @param selectedScript
	 * @param directUpdate
	 */
	boolean scriptMenuSelected(final AtlasSmartViewScript selectedScript, boolean directUpdate) {
		if (selectedScript == null) {
			Log.error("SelectionDetailView.scriptMenuSelected - selectedScript is null", new NullPointerException());
		}

		// during startup time, script will be null and the selected script
		// is only stored. Nothing is done when:
		// 1) We are already executing the target script
		// 2) There is already a job active updating this script
		if (getScript() != null && IndexStatusUtil.getIndexStatus() == IndexStatus.READY) {
			if (selectedScript == getScript()) {
				switch (scriptState.get()) {
					case READY:
					case UPDATING:
						// Update will be called ( or has already been called )
						return false;
					case CANCELED:
					case ERROR:
					case NONE:
					default:
						break;
				}
			}

			// A script needing initialization runs as a job. Its listener tracks the state and
			// only affects the view while that script is still selected.
			if (SelectionScriptState.scriptNeedsUpdating(this, selectedScript)) {
				Job updateJob = SelectionScriptState.createUpdateJob(this, selectedScript);
				updateJob.addJobChangeListener(new JobChangeAdapter() {
					@Override
					public void scheduled(IJobChangeEvent event) {
						// Update button state
						scriptState.set(SelectedScriptState.UPDATING);
						// The status is written only when the license check passes and the label
						// exists.
						if (AtlasStatusTracker.verifyLicenseStatus(SelectionDetailView.this)
								&& statusMessage != null)
							statusMessage.setStatusMessage(Messages.bind(Messages.script_initializing,
									selectedScript.getTitle()));
					}

					@Override
					public void done(IJobChangeEvent event) {
						// Update button state
						IStatus result = event.getResult();

						// If the user has selected something else, don't refresh the graph
						if (selectedScript != getScript())
							return;

						switch (result.getSeverity()) {
							case IStatus.OK:
								scriptState.set(SelectedScriptState.READY);
								AtlasStatusTracker.pushStatusMessage(SelectionDetailView.this);
								break;
							case IStatus.CANCEL:
								scriptState.set(SelectedScriptState.CANCELED);
								if (AtlasStatusTracker.verifyLicenseStatus(SelectionDetailView.this)
										&& statusMessage != null) {
									statusMessage.setStatusMessage(Messages.bind(Messages.initialization_canceled,
											selectedScript.getTitle()));
								}
								break;
							case IStatus.ERROR:
								scriptState.set(SelectedScriptState.ERROR);
								if (AtlasStatusTracker.verifyLicenseStatus(SelectionDetailView.this)
										&& statusMessage != null)
									statusMessage.setStatusMessage(Messages.bind(Messages.initialization_error,
											selectedScript.getTitle()));
								break;
							default:
								break;
						}
					}
				});
				updateJob.schedule();

				if (directUpdate) {
					try {
						updateJob.join();
					} catch (InterruptedException e) {
						Log.error("Error: Script Update Job Interrupted", e);
					}
				}
			} else {
				setScript(selectedScript);
			}
			// True means an update job was scheduled or the script was set directly.
			return true;
		} else {
			// Before a script is set or while the index is not READY, the selection is only
			// stored.
			script.set(selectedScript);
			return true;
		}
	}

	/**
	 * Gets the update thread of this view.
	 * 
	 * @return
	 */
	GraphUpdateThread getUpdateThread() {
		return updateThread;
	}

	/**
	 * Gets the <code>YEdSummaryView</code> used to display the graph.
	 * 
	 * @return the summary view that's used to display the graph
	 */
	public YEdSummaryView getYEdSummaryView() {
		return updateThread.getYEdSummaryView();
	}

	/******************************************************************************/
	/* Update Thread */
	/******************************************************************************/

	/**
	 * Re-evaluates the graph when the IDE selection is changed and displays
	 * the result in the Atlas Smart View.
	 */
	class GraphUpdateThread extends UpdateThread<IAtlasSelectionEvent> implements ISchedulingRule {

		/** File for the progress image. */
		public final String progressImageFile = "progress.png";

		/** Views and displays for javax.swing graphed data */
		private YEdSummaryView summaryView;
		private v graph2DView;

		/** Background processing image. */
		private Image progressImage;

		/** Background renderer. */
		private zf backgroundRenderer;

		/** Last result object alive */
		private StyledResult lastResult;

		/** Displays the updated graph on the AWT Thread */
		private SelectionDetailDisplayJob displayJob;

		/** The graph elements in the explored region */
		private Q exploredSelection;

		/** Creates an AWT graph view, renderer. */
		@AwtThread
		public GraphUpdateThread() {
			// Set the thread name
			setName(Messages.Atlas_Smart_View_Update_Thread + ++threadCounter);

			// Setup the YEd Graph View
			summaryView = new YEdSummaryView(SelectionDetailView.this);
			graph2DView = summaryView.getGraph2DView();

			// Setup the background renderer
			backgroundRenderer = new zf(graph2DView);
			backgroundRenderer.c((byte) 3);
			backgroundRenderer.f(Color.white);
			graph2DView.setBackgroundRenderer(backgroundRenderer);

			// Load the progress image
			URL progressURL = FileLocator.find(Platform.getBundle(Activator.PLUGIN_ID), new Path("icons"
					+ File.separator + progressImageFile), null);
			// Without the image, progressImage stays null.
			if (progressURL != null) {
				progressImage = ImagePool.getInstance().getImage(progressURL).getImage();
			}

			// grab the "zoom to last selection" button from the toolbar, trigger zoom
			setZoomButtonListener(new ZoomToSelectionAction.ZoomButtonListener() {
				@SwtThread
				public void buttonClicked() {
					ThreadingHandler.getInstance().invokeLater(() -> {
						// if the last selection can't be zoomed on, just zoom
						// to everything in the smartview that's currently displayed
						if (!z.k(graph2DView.getGraph2D())
								|| !z.h(graph2DView.getGraph2D())
								|| graphedSelection.get() == null) {
							ZoomUtil.zoomToSelection(summaryView);
						} else {
							ZoomUtil.zoomToSelection(summaryView, graphedSelection.get());
						}
					});

				}
			});

			// add update delegation to key press listener
			graph2DView.getCanvasComponent().addKeyListener(new KeyListener() {

				public void keyTyped(KeyEvent event) {
				}

				public void keyReleased(KeyEvent event) {
				}

				public void keyPressed(KeyEvent event) {
					// E re-reads the workbench's last selection and requests an update. It
					// bypasses the link setting and the suppression window.
					if ((event.getKeyCode() == KeyEvent.VK_E)) {
						evaluateSelection();
					}
				}
			});
		}

		/**
		 * Computes the graph from the selection, and executes the desired
		 * script. Displays the graph with the appropriate highlighting in the
		 * graph view.
		 * 
		 * @param event
		 */
		@Override
		@BackgroundThread
		public void doUpdate(IAtlasSelectionEvent event) {
			// wait for license, or fail
			if (!AtlasStatusTracker.verifyLicenseStatus(SelectionDetailView.this))
				return;

			if (event == null || event.isEmpty()) {
				return;
			}

			AtlasSmartViewScript currentScript = script.get();

			// Explore events have meaning only for explorable scripts and are dropped otherwise.
			if (event instanceof FrontierEdgeExploreEvent
					&& !(currentScript instanceof IExplorableScript)) {
				return;
			}

			// Start the progress indicator
			DelayedProgressIndicator dpi = new DelayedProgressIndicator(2000, graph2DView, backgroundRenderer,
					progressImage);
			dpi.setStarted();
			// Find the nodes in the selection that should be highlighted
			Q selection;
			// For an explore event, the highlighted nodes are the selection of the event's center.
			if (event instanceof FrontierEdgeExploreEvent)
				selection = ((FrontierEdgeExploreEvent) event).getCenter()
						.getSelection();
			else
				selection = event.getSelection();

			// Execute the script
			// be careful by making sure that the finished is called
			boolean finished = false;
			try {
				StyledResult result;
				if (currentScript instanceof IExplorableScript && event instanceof FrontierEdgeExploreEvent) {
					// Exploring continues from the previous result, so lastResult must be a
					// FrontierStyledResult whenever an explore event arrives.
					result = ((IExplorableScript) script.get()).explore((FrontierEdgeExploreEvent) event,
							(FrontierStyledResult) lastResult);

					// On the first exploration there is no previous result, so the whole result
					// counts as explored.
					if (lastResult == null) {
						exploredSelection = result.getResult();
					} else {
						// The explored region is the new part of the result
						// plus the explored frontier node
						Q frontierNode = Common.toQ(((FrontierEdgeExploreEvent) event).getFrontierEdge().getNonTerminalNode());
						// The explored region is the part of the new result that was not in the
						// previous result, plus the frontier node that was expanded.
						exploredSelection = result.getResult().difference(lastResult.getResult()).union(frontierNode);
					}
				} else if (currentScript instanceof IResizableScript) {
					// Get the top and bottom steps and evaluate
					IResizableScript resizableScript = (IResizableScript)currentScript;

					int topSteps[] = new int[1];
					int bottomSteps[] = new int[1];
					// The step model lives on the AWT thread, so it is read there with a blocking
					// call. One-element arrays carry the values out, because the lambda can only
					// capture effectively final locals.
					ThreadingHandler.getInstance().invokeAndWait( () -> {
						StepModel model = stepController.getStepModel();
						topSteps[0] = model.getTopStep();
						bottomSteps[0] = model.getBottomStep();
						// A max flag maps back to Integer.MAX_VALUE, mirroring how the model
						// supplier treats default steps.
						if(model.getTopMax())
							topSteps[0] = Integer.MAX_VALUE;
						if(model.getBottomMax())
							bottomSteps[0] = Integer.MAX_VALUE;
					});
					result = resizableScript.evaluate(event, topSteps[0], bottomSteps[0]);
				} else {
					result = currentScript.selectionChanged(event);
				}
				if (result == null)
					return;

				// Explore events are not stored as graphedSelection. resizeGraph and the
				// re-evaluation after indexing therefore redraw the selection that started the
				// exploration.
				if (!(event instanceof FrontierEdgeExploreEvent)) {
					graphedSelection.set(event);
				}

				// The highlight is applied to a clone, not to the result kept in lastResult.
				StyledResult styledResult = result.clone();

				// Highlight the atlas selection
				Markup markup = (Markup) styledResult.getMarkup();
				markup.set(selection, MarkupProperty.NODE_BACKGROUND_COLOR, highlightColor);
				markup.set(selection, MarkupProperty.NODE_BORDER_WEIGHT, 3);

				// Display the graph
				displayResult(styledResult, dpi, event);
				// Once the result is handed to displayResult, the display job owns the indicator.
				// The finally block then leaves it alone. A null result or an exception before
				// this point still finishes it.
				finished = true;
				// lastResult changes only after a successful display. It holds the uncloned
				// result, without the selection highlight added to the clone.
				lastResult = result;
			} finally {
				// Stop the progress indicator if the graph was not handed to the display job
				if (!finished && dpi != null) {
					dpi.setFinished();
				}
			}
		}

		/**
		 * Computes and sets the markup based on the result to the underlying
		 * ysummary view
		 * 
		 * @param result
		 * @param dpi
		 * @param selection
		 */
		@BackgroundThread
		private void displayResult(StyledResult result, DelayedProgressIndicator dpi, IAtlasSelectionEvent selection) {
			// A null result shows an empty graph with no progress indicator. This is how the graph
			// is blanked while the index changes.
			if (result == null) {
				/* Clear the graph */
				displayGraph(Common.toGraph(new RetainedProxyGraphElementAtlasHashSet()), new Markup(), null, new HashSet<FrontierEdge>());
				return;
			}

			HashSet<FrontierEdge> frontierEdges = result instanceof FrontierStyledResult ? ((FrontierStyledResult) result)
					.getFrontierEdgeSet() : new HashSet<FrontierEdge>();

			// Select all the nodes and edges
			Q resultSet = result.getResult();
			// Containers are added so result nodes are drawn inside their enclosing elements.
			Graph graphElements = resultSet.containers().union(resultSet).eval();

			// Ensure the markup is a Markup instance
			IMarkup markup = result.getMarkup();
			// Non-Markup markup is wrapped, so the cast to Markup in the calls below always
			// succeeds.
			if (!(markup instanceof Markup)) {
				markup = new Markup(markup);
			}

			// When exploring, the current zoom factor is kept during layout. The view waits for
			// the layout, then pans to the new content. Keep-zoom is switched off again afterwards
			// so ordinary selections can refit the view.
			if (selection instanceof FrontierEdgeExploreEvent) {
				LayoutUtil.setKeepZoomFactor(getLayoutModule(), true);
				displayGraph(graphElements, (Markup) markup, dpi, frontierEdges);
				try {
					displayJob.join();
				} catch (InterruptedException e) {
					Log.error(this.getClass().getName() + ": InterruptedException when waiting for layout to complete", e);
				}
				
				// Bounding boxes are read on the AWT thread, and only after the display job has
				// laid out the graph.
				ThreadingHandler.getInstance().invokeAndWait(() -> {
					Rectangle2D newNodes = ZoomUtil.getBoundingBox(exploredSelection.eval().nodes(), summaryView);
					Rectangle2D viewBox = summaryView.getGraph2DView().getVisibleRect2D();
	
					// zoom to location if the visible area doesn't contain the new content
					if (!viewBox.contains(newNodes)) {
						// if the new content fits on the screen by itself - zoom to its center
						if (newNodes.getWidth() < viewBox.getWidth()
								&& newNodes.getHeight() < viewBox.getHeight()) {
							ZoomUtil.zoomToLocation(new Point2D.Double(newNodes.getCenterX(), newNodes.getCenterY()),
									graph2DView, true,
									graph2DView.getZoom());
	
							// otherwise just zoom to the exploreEvents edge
						} else {
							ZoomUtil.zoomToGraphElement(((FrontierEdgeExploreEvent) selection).getFrontierEdge().getNonTerminalNode(), getYEdSummaryView());
	
						}
					}
				});
				LayoutUtil.setKeepZoomFactor(getLayoutModule(), false);
			} else {
				/* Display the result in the graph view in this widget */
				displayGraph(graphElements, (Markup) markup, dpi, frontierEdges);
			}
		}

		private void displayGraph(Graph graph, Markup markup, DelayedProgressIndicator dpi,
				HashSet<FrontierEdge> frontierEdges) {
			// Cancel previous displays
			cancelDisplayJob();

			// The step widget is shown only when the graph has nodes, and this runs only for
			// resizable scripts.
			if (script.get() instanceof IResizableScript) {
				ThreadingHandler.getInstance().invokeLater(() -> {
					// We need to hide the "step" button if the graph has no
					// nodes and it needs to be hidden
					if (graph.nodes().size() != 0) {
						if (!stepView.isVisible())
							stepView.setVisible(true);
					} else {
						if (stepView.isVisible())
							stepView.setVisible(false);
					}
				});
			}

			// Execute the open display job
			displayJob = new SelectionDetailDisplayJob(Messages.Displaying_Graph_in_Atlas_Smart_View, summaryView,
					graph, markup, dpi, getLayoutModule(), frontierEdges);
			// The update thread is the scheduling rule, and it conflicts only with itself. Display
			// jobs from this view therefore run one at a time, while display jobs from other views
			// are not blocked by it.
			displayJob.setRule(this);
			displayJob.schedule();
			// Fitting runs on a separate thread that waits for this display job, so the update
			// thread is not blocked by layout.
			fitContentAfterLayout();

			// The searcher is created with the first graph and rebound to each later graph.
			if (searcher == null) {
				searcher = new AtlasGraphSearcher(graph, markup, summaryView) {
					@Override
					public void acceptStatusMessage(String message) {
						if (stackComposite.getTopControl() == searchBar.getSWTText()) {
							statusMessage.setStatusMessage(message);
						}
					}
				};
				searchBar.setSearcher(searcher);
			} else {
				searcher.setGraph(graph, markup);
			}

			/*
			 * Always set the search bar to not visible if it is visible when a
			 * new selection is processed
			 */
			if (stackComposite.getTopControl() == searchBar.getSWTText())
				setSearchBarVisible(false);

			// Add usage tracking
			AtlasUsageTracker.getInstance()
					.increaseSmartViewUsage(1, graph.nodes()
							.size());
		}

		/**
		 * Waits for the most recent displayJob to finish, then fits the graph
		 * content
		 */
		private void fitContentAfterLayout() {
			new Thread() {
				@Override
				public void run() {
					try {
						// An interrupted wait skips the fit entirely.
						if (displayJob != null)
							displayJob.join();
					} catch (InterruptedException e) {
						return;
					}

					ThreadingHandler.getInstance().invokeLater(() -> {
						boolean animate = GraphEditorPlugin.getDefault().getPreferenceStore()
								.getBoolean("GENERAL_ANIMATE_ZOOMING");
						graph2DView.fitContent(animate);
						graph2DView.updateView();
					});
				}
			}.start();
		}

		/** Cancels a display job that is already running */
		private void cancelDisplayJob() {
			if (displayJob != null && displayJob.getState() != Job.NONE) {
				// Job.cancel returns false while a job is already running. The indicator is
				// finished here only when the job was stopped before it ran. A running job keeps
				// ownership of its indicator.
				if (displayJob.cancel()) {
					if (displayJob.getDpi() != null)
						displayJob.getDpi()
								.setFinished();
				}
			}
		}

		@Override
		@BackgroundThread
		public void indexModifyingOpStarted() {
			super.indexModifyingOpStarted();
			// While an incremental index job exists, the graph is left as it is instead of being
			// blanked.
			if (!IndexingUtil.hasIncrementalIndexJob()) {
				// Blank the graph while the index is modified
				displayResult(null, null, null);
				// lastSelection is cleared so refreshView will not redraw a selection from the old
				// index. graphedSelection is kept for re-evaluation when the operation ends.
				lastSelection.set(null);
				lastResult = null;
			}
		}

		@Override
		public void indexModifyingOpEnded() {
			super.indexModifyingOpEnded();
			// Captured before the script update, so a selection graphed during the wait can be
			// detected below.
			IAtlasSelectionEvent event = graphedSelection.get();

			// Reset the script state and update the script synchronously
			scriptState.set(SelectedScriptState.NONE);
			// directUpdate true joins the script update job, so this blocks until the script is
			// re-initialized.
			scriptMenuSelected(script.get(), true);

			// Wait until the update thread is paused
			while (!paused.get()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.error("Interrupted while waiting for UpdateThread", e);
					return;
				}
			}
			// Stop if the graphed selection changed in the meantime
			if (graphedSelection.get() != event) {
				return;
			}
			if (event == null) {
				return;
			}

			// Re-evaluate the last graphed selection
			SelectionContext newContext = new SelectionContext(
					graphedSelection.get().getContributingPart(), graphedSelection.get().getWorkbenchSelection());
			updateThread.requestUpdate(SelectionUtil.convertSelection(newContext));
		}

		@Override
		public boolean contains(ISchedulingRule rule) {
			// The rule contains and conflicts only with itself.
			if (rule == this)
				return true;
			return false;
		}

		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			if (rule == this)
				return true;
			return false;
		}

		void setPaused(boolean value) {
			this.paused.set(value);
		}

		/**
		 * Gets the <code>YEdSummaryView</code> associated with this
		 * <code>GraphUpdateThread</code>.
		 * 
		 * @return the summary view
		 */
		public YEdSummaryView getYEdSummaryView() {
			return summaryView;
		}

		/** Cancels the update thread and any running display job */
		@Override
		public synchronized void cancel() {
			// Stopping the thread also cancels any display job still pending.
			super.cancel();
			cancelDisplayJob();
		}
	}

	/** tracks the amount of update threads we've created */
	static volatile int threadCounter = 0;

	/** tracks the active SDV */
	protected static PartAdapter2 partListener = new PartAdapter2() {
		@Override
		public void partActivated(IWorkbenchPartReference partRef) {
			IWorkbenchPart part = partRef.getPage()
					.getActivePart();
			// The page's active part is used; activating a view of another type leaves the
			// previous active SDV in place.
			if (part instanceof SelectionDetailView) {
				SelectionDetailView selDetView = (SelectionDetailView) part;
				SelectionDetailView.swapActiveSDV(selDetView);
			}
		}
	};

	/******************************************************************************/
	/* Memento Tags */
	/******************************************************************************/

	private static final String SCRIPT_STATE_KEY = "SelectionDetialView.SCRIPT_STATE";

	private static final String EDITOR_LINK_STATE_KEY = "SelectionDetialView.EDITOR_LINK_STATE";

	private static final String TOOLBOX_PROJECT_KEY = "SelectionDetialView.TOOLBOX_PROJECT";
}
