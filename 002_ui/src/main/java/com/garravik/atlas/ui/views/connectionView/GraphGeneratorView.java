/*
 * Builds the connection view: four tree panes (roots, leaves, omissions, highlights) backed by the
 * singleton GraphGeneratorModel, a bar for graph kind, search and status, and a graph area that
 * shows the generated graph. Changes to a pane's model, the graph-kind dropdown or the highlight
 * colour all lead to requestViewUpdate, which passes a token to the static
 * ConnectionViewUpdateThread. In the background, its doUpdate asks the model for a graph, then
 * schedules a ConnectionViewDisplayJob and fits the view once that job ends. Controls are built on
 * the SWT thread before the update thread is created on the AWT thread, because the thread's
 * display step reads the view's searchBar. Index operations clear the graph and later rebuild it,
 * and the SelectionProvider reports the selection of whichever pane is active.
 */
package com.garravik.atlas.ui.views.connectionView;

import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.db.set.RetainedProxyGraphElementAtlasHashSet;
import com.garravik.atlas.core.indexing.IndexingUtil;
import com.garravik.atlas.core.markup.IMarkup;
import com.garravik.atlas.core.markup.Markup;
import com.garravik.atlas.core.script.Common;
import com.garravik.atlas.core.script.StyledResult;
import com.garravik.atlas.core.usage.AtlasUsageTracker;
import com.garravik.atlas.ui.Activator;
import com.garravik.atlas.ui.internal.l10n.Messages;
import com.garravik.atlas.ui.status.AtlasStatusMessage;
import com.garravik.atlas.ui.status.AtlasStatusTracker;
import com.garravik.atlas.ui.util.UIUtil;
import com.garravik.atlas.ui.viewer.graph.AtlasGraphSearcher;
import com.garravik.atlas.ui.viewer.graph.ImagePool;
import com.garravik.atlas.ui.viewer.graph.YEdSummaryView;
import com.garravik.atlas.ui.views.AtlasGraphView;
import com.garravik.atlas.ui.views.AtlasUI;
import com.garravik.atlas.ui.views.UpdateThread;
import com.garravik.atlas.ui.views.selectionDetailView.DelayedProgressIndicator;
import com.yworks.eclipse.sample.GraphEditorPlugin;
import com.yworks.eclipse.sample.actions.ZoomToSelectionAction;

import java.awt.Image;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.albireo.core.ThreadingHandler;
import org.eclipse.albireo.core.annotations.AwtThread;
import org.eclipse.albireo.core.annotations.BackgroundThread;
import org.eclipse.albireo.core.annotations.SwtThread;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tracker;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ResourceTransfer;
import org.eclipse.ui.progress.UIJob;

import y.j.v;
import y.j.zf;

/**
 * The Atlas Connection View
 * 
 */
public class GraphGeneratorView extends AtlasGraphView {

	/**
	 * Created by createControls in this grid order and left null until then; refreshPanes touches
	 * all four.
	 */
	private TreePane rootsPane, leavesPane, omissionsPane, highlightsPane;
	/**
	 * The pane whose selection SelectionProvider.getSelection reports. It starts as rootsPane and
	 * changes on a mouse down in a pane or on a change to that pane's model.
	 */
	private TreePane activePane;
	
	/**
	 * Static and shared by all instances: each createPartControlInBackground replaces it, and
	 * refreshView, requestViewUpdate and dispose act on whichever thread was created last.
	 */
	private static ConnectionViewUpdateThread updateThread;
	/**
	 * Listens on the omissions model so the panes that use it for labels are relabelled; kept so
	 * dispose can detach it.
	 */
	private TreeModel.ModelChangeListener modelListener;
	
	private final SelectionProvider selectionProvider = new SelectionProvider();
	/**
	 * Minimum height in pixels of the row of panes. It starts at 200 and is replaced by the height
	 * the user drags to.
	 */
	private int graphHeight = 200;
	
	@Override
	public String getPluginName() {
		return "Atlas Connection View";
	}

	
	@Override
	public void refreshView(){
		// Each request carries a fresh Object token; doUpdate never reads the value.
		updateThread.requestUpdate(new Object());
	}
	
	public TreePane getActivePane(){
		return activePane;
	}
	
	public String getActivePaneLabel(){
		// The title is the localized string that createPane was given.
		return activePane.getTitle();
	}
	
	/**
	 * Sets the active pane
	 * @param pane
	 */
	public void setActivePane(TreePane pane){
		this.activePane = pane;
		TreeViewer viewer = pane.getViewer();
		// Firing with the new pane's current selection lets listeners see it, even when nothing
		// was clicked inside that pane.
		selectionProvider.fireSelectionChanged(new SelectionChangedEvent(selectionProvider, viewer.getSelection()));
	}
	
	/**
	 * Creates the SWT controls for this workbench part.
	 */
	@Override
	protected void createPartControlInBackground(final Composite parent, IProgressMonitor monitor) throws Throwable {
		
		// Runs before the SWT block below, which lays out the inherited swingControl.
		super.createPartControlInBackground(parent, monitor);
		
		// syncExec blocks this background thread until the controls exist, so the update thread
		// started next can rely on fields such as searchBar when it first displays a graph.
		ThreadingHandler.getInstance().syncExec(PlatformUI.getWorkbench().getDisplay(), new Runnable() {

			@SwtThread
			public void run() {
				
				GridLayout gridLayout = new GridLayout(1, true);
				gridLayout.marginBottom = 0;
				parent.setLayout(gridLayout);
				// The graph canvas fills the single grid column and grabs the spare space; the
				// pane row and sub bar are added below it.
				swingControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				
				// Create the view controls such as the panes for viewing nodes and graph panel
				createControls(parent);
				
				// Push the current status message
				AtlasStatusTracker.pushStatusMessage(GraphGeneratorView.this);
				
				parent.layout();
			}
		});
		
		// The update thread's constructor is marked for the AWT thread because it builds the
		// summary graph view. invokeAndWait makes sure updateThread is set before the selection
		// provider is registered or any update is requested.
		ThreadingHandler.getInstance().invokeAndWait(()->{
			updateThread = new ConnectionViewUpdateThread(GraphGeneratorView.this);
			updateThread.start();
		});
		
		// Registered last, so the workbench can only call getSelection after createControls has
		// set activePane.
		getSite().setSelectionProvider(selectionProvider);
	}
	
	@SwtThread
    private void createControls(final Composite parent) {
        
		// On Windows the *_BG variants of the button images are used.
		final boolean isWindows = Platform.getOS().equals(Platform.OS_WIN32);
		
		final GridData myGridData = new GridData();
		myGridData.grabExcessVerticalSpace = true;
		parent.setData(myGridData);
		
		// Layout for all the main panes (roots, leaves etc)
		GridLayout layout = new GridLayout(8, false);
		// Eight columns in order: roots, swap button, leaves, spacer, omissions, spacer,
		// highlights, spacer.
		layout.horizontalSpacing = 1;
		layout.verticalSpacing = 1;
		final LayoutComposite layoutComposite = new LayoutComposite(parent, SWT.NONE, layout); 
		
		// minimumHeight on this data is the value that the drag handler and the resize handler
		// below rewrite.
		final GridData heightData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		heightData.minimumHeight = graphHeight;
		layoutComposite.setLayoutData(heightData);
		parent.layout();
		
		//allows this pane's height to be dragged up
		final int MARGIN = 45;
		// A mouse down on the row itself, not on a child pane, opens a Tracker that moves only the
		// top edge. Example: dragging the top up by 50 pixels from the default gives a height of
		// 250, which becomes the new graphHeight.
		layoutComposite.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event e) {

				final Tracker tracker = new Tracker(layoutComposite.getParent(), SWT.RESIZE | SWT.UP);
				tracker.setStippled(false);
				final Rectangle bounds = layoutComposite.getBounds();
				tracker.setRectangles(new Rectangle[] { bounds });
				// open() blocks until the drag ends and returns false when it is cancelled, which
				// leaves the height unchanged.
				if (tracker.open()) {
					Rectangle newBounds = tracker.getRectangles()[0];
					graphHeight = newBounds.height;
					heightData.minimumHeight = graphHeight;
					layoutComposite.getParent().layout();
				}
				tracker.dispose();
			}
		});

		layoutComposite.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				// Draws a light grey separator along the top edge, as wide as the parent.
				event.gc.setForeground(new Color(Display.getCurrent(), 200, 200, 200));
				event.gc.drawLine(0, 0, layoutComposite.getParent().getBounds().width, 0);
			}
		});
		
		//keeps this pane's minimum height within the parent's height
		parent.addControlListener(new ControlAdapter() {
			// Keeps MARGIN pixels for the sub bar. Example: with graphHeight 200 and a parent 220
			// high, 220 < 245, so the minimum drops to 175; once the parent reaches 245 or more,
			// it returns to 200.
			public void controlResized(ControlEvent e) {
				int parentHeight = parent.getSize().y;

				if (parentHeight < graphHeight + MARGIN)
					heightData.minimumHeight = parentHeight - MARGIN;
				else
					heightData.minimumHeight = graphHeight;
			}
		});
		// The same singleton is read by every pane, by the dropdown handling and by the update
		// thread.
		final GraphGeneratorModel generatorModel = GraphGeneratorModel.getInstance();
		
		// The Roots pane
		rootsPane = createPane(layoutComposite, Messages.Roots, false, generatorModel.getRoots());
		
		// The swap button to swap the roots and leaves
		final Canvas swapButton = new Canvas(layoutComposite, SWT.NONE);
		// A normal and a pressed image; ButtonMouseListener switches between them on press and
		// release.
		ImageDescriptor swapImage, swapClickedImage;
		if (isWindows) {
			swapImage = Activator.getImageDescriptor("icons" + File.separator + "tall_arrows_BG.png");
			swapClickedImage = Activator.getImageDescriptor("icons" + File.separator + "tall_arrows_BG_clicked.png");
		} else {
			swapImage = Activator.getImageDescriptor("icons" + File.separator + "tall_arrows.png");
			swapClickedImage = Activator.getImageDescriptor("icons" + File.separator + "tall_arrows_clicked.png");
		}
		// Only this first image is created here; each later press or release creates a new one and
		// disposes the one it replaces.
		swapButton.setBackgroundImage(swapImage.createImage());
		swapButton.setToolTipText(Messages.Swap_Roots_and_Leaves);
		final GridData swapButtonData = new GridData(SWT.CENTER, SWT.CENTER, false, true);
		swapButtonData.widthHint = 8;
		swapButtonData.heightHint = 85;
		swapButton.setLayoutData(swapButtonData);
		swapButton.addMouseListener(new ButtonMouseListener(){

			@Override
			void onClick() {
				// Only the model changes here. The model listeners registered in createPane then
				// refresh the panes and request a graph update.
				GraphGeneratorModel.getInstance().swapRootsLeaves();
			}

			@Override
			void onPress() {
				replaceBackgroundImage(swapButton, swapClickedImage);
			}

			@Override
			void onRelease() {
				replaceBackgroundImage(swapButton, swapImage);
			}
			
		});
		
		// The Leaves pane
		leavesPane = createPane(layoutComposite, Messages.Leaves, false, generatorModel.getLeaves());
		
		// A spacer pane
		final LayoutComposite spacerPane1 = new LayoutComposite(layoutComposite, SWT.NONE, new FormLayout());  // sets pane sizes
		// An empty column 8 pixels wide that only grabs vertical space; it separates the panes
		// visually.
		GridDataFactory.fillDefaults().grab(false, true).hint(8, 8).applyTo(spacerPane1);

		// The Omissions pane
		omissionsPane = createPane(layoutComposite, Messages.Omissions, false, generatorModel.getOmissions());
		
		// A spacer pane
		final LayoutComposite spacerPane2 = new LayoutComposite(layoutComposite, SWT.NONE, new FormLayout());  // sets pane sizes
		GridDataFactory.fillDefaults().grab(false, true).hint(8, 8).applyTo(spacerPane2);

		// The Highlights pane
		highlightsPane = createPane(layoutComposite, Messages.Highlights, true, generatorModel.getHighlights());
		
		// Another spacer pane
		final LayoutComposite spacerPane3 = new LayoutComposite(layoutComposite, SWT.NONE, new FormLayout());  // sets pane sizes
		GridDataFactory.fillDefaults().grab(false, true).hint(4, 4).applyTo(spacerPane3);
		
		// The bar holding the graph kind selection, search bar, status message and logo
		subBar = new AtlasUI.SubBarComposite(parent, 4);
		stackComposite = new AtlasUI.StackComposite(subBar);
		dropdownMenu = new AtlasUI.DropdownCombo(stackComposite);

		// The items are script titles, and applyGraphKind maps the selected title back to a
		// GraphKind.
		dropdownMenu.setItems(GraphKind.getAllScriptTitles());

		dropdownMenu.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The model's kind is set before the update is requested, so the regenerated graph
				// uses the newly chosen kind.
				applyGraphKind();
				requestViewUpdate();
			}
		});
		
		// The initial selection mirrors the model's current kind, so the dropdown and the model
		// agree from the start.
		String kindTitle = GraphGeneratorModel.getInstance().getGraphKind().getScript().getTitle();
		dropdownMenu.setSelection(kindTitle);

        searchBar = new AtlasUI.SearchBar(stackComposite) {
			@Override
			public void onSearchCancelled() {
				// Cancelling hides the bar and pushes this view's status message again.
				setSearchBarVisible(false);
				AtlasStatusTracker.pushStatusMessage(GraphGeneratorView.this);
			}
        };
		
		// Make a simple button to toggle to search bar box
		searchButton = new AtlasUI.SearchToggleButton(subBar);
		searchButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setSearchBarVisible(!isSearchBarVisible());
			}
		});
		
		statusMessage = new AtlasUI.StatusMessage(subBar);
		setSearchBarVisible(false);

		// Hook the key listeners on the AWT canvas and the status link
		ThreadingHandler.getInstance().invokeLater(() -> hookAWTKeyListener(getView().getCanvasComponent()));

		hookSWTKeyListener(statusMessage.getSWTLink());

		atlasLogo = new AtlasUI.AtlasLogo(subBar);
		
		
		// The omissions model is the label model for the other three panes, and
		// IgnoreTreeLabelProvider receives it. The omissions pane itself gets the plain
		// TreeLabelProvider.
		activePane = rootsPane;
		TreeModel labelModel = generatorModel.getOmissions();
		rootsPane.setLabelModel(labelModel);
		leavesPane.setLabelModel(labelModel);
		omissionsPane.setLabelModel(null);
		highlightsPane.setLabelModel(labelModel);
		
		// When omissions change, the three panes that label against them refresh. The omissions
		// pane refreshes through its own listener from createPane.
		modelListener = new TreeModel.ModelChangeListener() {
			@Override
			public void onModelChange() {
				UIUtil.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						rootsPane.refreshTree();
						leavesPane.refreshTree();
						highlightsPane.refreshTree();
					}
				});
			}
		};
		// Removed again in dispose.
		labelModel.addListener(modelListener);
	}
	
	private void applyGraphKind(){
		// Looks the kind up by the dropdown's selected title.
		GraphGeneratorModel.getInstance().setGraphKind(GraphKind.getGraphKind(dropdownMenu.getSelection()));
	}
	
	@SwtThread
	private TreePane createPane(Composite parent, String title, boolean includeColorSelect, final TreeModel model) {
		final TreePane pane;
		// Only the highlights pane is created with a colour selector.
		if(includeColorSelect){
			pane = new ColorPane(parent, SWT.NONE, title, model);
		} else {
			pane = new TreePane(parent, SWT.NONE, title, model);
		}
		// Each pane forwards its selection events to the view's provider, active or not. Each
		// event carries that pane's own selection.
		pane.getViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				selectionProvider.fireSelectionChanged(event);
			}
		});
		// Fills its grid cell, grabs space both ways, and asks for 100 by 100 as its preferred
		// size.
		GridDataFactory.fillDefaults().grab(true, true).hint(100, 100).applyTo(pane); 
		
		// The title makes the menu id unique to each pane, so contributions can target a single
		// pane.
		final String menuId = "com.garravik.atlas.ui.graphGenerator." + title;
		final MenuManager menuManager = new MenuManager(null, menuId) {
			@Override
			public IContributionItem[] getItems() {
				
				// When the pane has no selection, the context menu has no items at all.
				if(pane.getViewer().getSelection().isEmpty()){
					return new IContributionItem[0];
				}
				
				final IContributionItem[] source = super.getItems();
				final List<IContributionItem> modified = new ArrayList<IContributionItem>();
				for (IContributionItem item : source) {
					// Keeps only contributions whose id has this view's prefix; null items and
					// items without an id are dropped.
					if(item != null && item.getId() != null && item.getId().startsWith("com.garravik.atlas.ui.graphGenerator")) 
						modified.add(item);
				}
				return modified.toArray(new IContributionItem[modified.size()]);
			}
		};
		// The menu is rebuilt each time it is shown, so the filter in getItems sees the current
		// selection.
		menuManager.setRemoveAllWhenShown(true);
		Menu menu = menuManager.createContextMenu(pane);
		pane.setMenu(menu);
		// The pane's viewer is registered as the selection provider, so contributions act on that
		// pane's selection.
		getSite().registerContextMenu(menuId, menuManager, pane.viewer);
		
		pane.getViewer().getControl().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Clicking in a pane makes it active and moves focus to it through setFocus.
				setActivePane(pane);
				setFocus();
			}
		});
		
		// Listen for model changes
		final TreeModel.ModelChangeListener listener = new TreeModel.ModelChangeListener() {
			@Override
			public void onModelChange() {
				UIUtil.runOnUIThread(new Runnable(){
					@Override
					public void run() {
						setActivePane(pane);
						pane.refreshTree();
					}
				});
				requestViewUpdate();
			}
		};
		model.addListener(listener);
		// The model is a singleton part that outlives this widget, so the listener is detached
		// when the pane is disposed.
		pane.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				model.removeListener(listener);
				pane.removeDisposeListener(this);
			}
		});
		
		return pane;
	}
	
	/**
	 * Sets the focus to the active pane when this {@link GraphGeneratorView} is selected
	 */
	@Override
	public void setFocus() {
		super.setFocus();
		// activePane is null until createControls runs.
		if(activePane != null){
			activePane.setFocus();
		}
	}
	
	/**
	 * Refreshes all of the panes' trees
	 */
	public void refreshPanes(){
		rootsPane.refreshTree();
		leavesPane.refreshTree();
		omissionsPane.refreshTree();
		highlightsPane.refreshTree();
	}

	@Override
	public void dispose(){
		super.dispose();
		
		// Stops the update thread and any display job it scheduled. Each pane's own model listener
		// is detached by its dispose listener.
		updateThread.cancel();
		GraphGeneratorModel.getInstance().getOmissions().removeListener(modelListener);
	}
	

	/** 
	 * Requests an update of the graph displayed in this view.
	 */
	private static void requestViewUpdate(){
		// Posted to the UI thread; updateThread is read when the runnable runs, not when it is
		// posted.
		UIUtil.runOnUIThread(new Runnable(){
			@Override
			public void run() {
				updateThread.requestUpdate(new Object());
			}
		});
	}
	
	/**
	 * Regenerates and displays the graph off the UI thread. It also serves as the scheduling rule
	 * for its display jobs: the rule conflicts only with itself, so its display jobs run one at a
	 * time without blocking unrelated jobs.
	 */
	public class ConnectionViewUpdateThread extends UpdateThread<Object> implements ISchedulingRule {
		
		private YEdSummaryView summaryView;
		private ConnectionViewDisplayJob displayJob;
		private GraphGeneratorView owner;
		private GraphGeneratorModel generatorModel = GraphGeneratorModel.getInstance();
		
		private final String progressIconName = "progress.png";
		private v graphView;
		private Image progressImage;
		private zf backgroundRenderer;
		
		/**
		 * Must run on the AWT thread. It builds the summary view, sets up the graph view's
		 * background renderer, loads the progress icon and wires the zoom button.
		 */
		@AwtThread
		public ConnectionViewUpdateThread(GraphGeneratorView owner){
			summaryView = new YEdSummaryView(owner);
			graphView = summaryView.getGraph2DView();
			this.owner = owner;
			
			// set up the background renderer
			backgroundRenderer = new zf(graphView);
			backgroundRenderer.c((byte) 3);
			backgroundRenderer.f(java.awt.Color.WHITE);
			graphView.setBackgroundRenderer(backgroundRenderer);
			
			// load the progress icon
			URL url = FileLocator.find(Platform.getBundle(Activator.PLUGIN_ID), new Path("icons" + File.separator + progressIconName), null);
			// If the icon is not found in the bundle, progressImage stays null and null is passed
			// on to every DelayedProgressIndicator.
			if(url != null)
				progressImage = ImagePool.getInstance().getImage(url).getImage();

			// The view's zoom button zooms the graph view to its current selection.
			this.owner.setZoomButtonListener(new ZoomToSelectionAction.ZoomButtonListener() {
				@Override
				@SwtThread
				public void buttonClicked() {
					ZoomToSelectionAction.zoomToYWorksSelection(graphView);
				}
			});
		}

		@Override
		@BackgroundThread
		public void doUpdate(Object flag) {
			
			// If the license check fails, no graph is generated and the current display stays as
			// it is.
			if(!AtlasStatusTracker.verifyLicenseStatus(owner)){
				return;
			}

			DelayedProgressIndicator progressIndicator = null;
			// Stays true until displayGraph returns. After that, the display job holds the
			// indicator and finishes it; if generation or evaluation throws, the finally block
			// finishes it here so it does not stay visible.
			boolean isExceptional = true;
			try{

				progressIndicator = new DelayedProgressIndicator(500, graphView, backgroundRenderer, progressImage);
				progressIndicator.setStarted();
				
				// Regenerate the graph from the model
				StyledResult result = generatorModel.generateGraph();
				// eval() turns the generated result into the concrete Graph that is displayed and
				// searched.
				Graph returnedGraph = result.getResult().eval();
				displayGraph(returnedGraph, new Markup(result.getMarkup()), progressIndicator);

				isExceptional = false;
			} finally {
				if(isExceptional){
					if(progressIndicator != null){
						progressIndicator.setFinished();
					}
				}
			}
		}
		
		@Override
		public void indexModifyingOpStarted(){
			super.indexModifyingOpStarted();
			// If an incremental indexer is scheduled, skip clearing the view
			if (!IndexingUtil.hasIncrementalIndexJob()) {
				// Clear the connection view
				displayGraph(Common.toGraph(new RetainedProxyGraphElementAtlasHashSet()), new Markup(), null);
			}
		}
		
		@Override
		public void indexModifyingOpEnded(){
			super.indexModifyingOpEnded();
			// Once indexing ends, the model is refreshed first, then the pane labels are refreshed
			// in a UI job and a new graph is requested.
			GraphGeneratorModel.getInstance().indexChanged();
			
			UIJob refreshLabels = new UIJob(Messages.Refreshing_Atlas_Connection_View){
				@SwtThread
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					owner.refreshPanes();
					return Status.OK_STATUS;
				}
			};
			refreshLabels.schedule();
			
			requestUpdate(new Object());
		}
		
		private void displayGraph(Graph graph, IMarkup markup, DelayedProgressIndicator progressIndicator){
			// Cancel if there's already a display job going on
			cancelDisplayJob();

			this.displayJob = new ConnectionViewDisplayJob(Messages.Displaying_Graph_in_Atlas_Connection_View, summaryView, graph, markup, progressIndicator, owner.getLayoutModule());
			this.displayJob.setRule(this);
			this.displayJob.schedule();
			
			// Fit the view to the content once the display job has finished
			fitContentAfterDisplay();
			
			// Set the new graph to be analyzed in the search
			if(owner.searcher == null) {
				owner.searcher = new AtlasGraphSearcher(graph, markup, summaryView) {
					@Override
					public void acceptStatusMessage(String message) {
						owner.acceptStatusMessage(new AtlasStatusMessage(message));
					}
				};
				owner.searchBar.setSearcher(owner.searcher);
			} else {
				owner.searcher.setGraph(graph, new Markup(markup));
			}

			// track usage statistics
			AtlasUsageTracker.getInstance(). increaseConnectionViewUsage(1, graph.nodes().size());
		}
		
		private void fitContentAfterDisplay(){
			// Reads displayJob when this thread runs, so it may join a newer job than the one just
			// scheduled. An interrupt skips the fit.
			new Thread(){
				public void run(){
					
					try {
						if(displayJob != null){
							displayJob.join();
						}
					} catch (InterruptedException e) {
						return;
					} 
					
					// Fitting runs on the AWT thread, and the graph editor's preference decides
					// whether the zoom is animated.
					ThreadingHandler.getInstance().invokeLater(()->{
						boolean animate = GraphEditorPlugin.getDefault().getPreferenceStore().getBoolean("GENERAL_ANIMATE_ZOOMING");
						graphView.fitContent(animate);
						graphView.updateView();
					});
				}
			}.start();
		}
		
		/**
		 * Stops the update thread first, then any pending or running display job.
		 */
		public synchronized void cancel(){
			super.cancel();
			cancelDisplayJob();
		}
		
		private void cancelDisplayJob(){
			if(displayJob != null) {
				// A job in state NONE is not scheduled, so there is nothing to cancel. cancel()
				// returns false when a running job cannot be stopped at once; in that case the job
				// keeps its progress indicator, and it is not finished here.
				if(displayJob.getState() != Job.NONE){
					boolean canceled = displayJob.cancel();
					if(canceled) {
						if(displayJob.getDpi() != null) {
							displayJob.getDpi().setFinished();
						}
					}
				}
			}
		}
		
		@Override
		public boolean contains(ISchedulingRule rule) {
			// A rule contains and conflicts only with itself, so jobs that share this thread as
			// their rule are serialized.
			if(rule == this)
				return true;
			return false;			
		}

		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			if(rule == this)
				return true;
			return false;
		}
	}
	
	/**
	 * A Composite that receives its layout when it is constructed.
	 */
	private static class LayoutComposite extends Composite{
		public LayoutComposite(Composite parent, int style, Layout layout){
			super(parent, style);
			this.setLayout(layout);
		}
	}
	
	/**
	 * Republishes the panes' selection events to the workbench site. setSelection ignores its
	 * argument.
	 */
	private class SelectionProvider implements ISelectionProvider {

		private List<ISelectionChangedListener> listeners = new ArrayList<ISelectionChangedListener>();

		public SelectionProvider() {
		}

		public void fireSelectionChanged(SelectionChangedEvent event) {
			for (ISelectionChangedListener listener : listeners) {
				listener.selectionChanged(event);
			}
		}

		@Override
		public void addSelectionChangedListener(ISelectionChangedListener listener) {
			listeners.add(listener);
		}

		@Override
		public ISelection getSelection() {
			// Always reports the active pane's selection; tree viewers return ITreeSelection.
			return (ITreeSelection) activePane.getViewer().getSelection();
		}

		@Override
		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			listeners.remove(listener);
		}

		@Override
		public void setSelection(ISelection selection) {
		}
	}
	
	/**
	 * A TreePane with an extra colour swatch that shows the model's highlight RGB; clicking the
	 * swatch opens a colour picker.
	 */
	private static class ColorPane extends TreePane {
		private ColorPane(Composite parent, int style, String title, TreeModel model){
			super(parent, style, title, model);
			
			final GraphGeneratorModel generatorModel = GraphGeneratorModel.getInstance();
			final Label colorLabel = new Label(this, SWT.NONE);
			colorLabel.setText("  "); //$NON-NLS-1$
			// The swatch's background carries the colour, and color_fade.png is drawn over it.
			final Color color = new Color(Display.getCurrent(), generatorModel.getRGB());
			colorLabel.setBackground(color);
			colorLabel.setImage(Activator.getImageDescriptor("icons" + File.separator + "color_fade.png").createImage());
			final FormData colorLabelData = new FormData();
			colorLabelData.top = new FormAttachment(0, 0);
			// Placed 43 pixels in from the right edge, which leaves room for the two 22-pixel
			// buttons in the top right corner.
			colorLabelData.right = new FormAttachment(100, - 43);
			colorLabel.setLayoutData(colorLabelData);
			colorLabel.addMouseListener(new ButtonMouseListener(){

				@Override
				void onClick() {
					GraphGeneratorModel generatorModel = GraphGeneratorModel.getInstance();
					// The dialog starts on the current colour; open() returns null when the user
					// cancels, which keeps the old colour.
					ColorDialog rgbDialog = new ColorDialog(getShell());
					rgbDialog.setRGB(generatorModel.getRGB());
					RGB rgb = rgbDialog.open();
					if(rgb != null){
						// A new colour is stored in the model, shown on the swatch and applied by
						// a graph update.
						generatorModel.setRGB(rgb);
						colorLabel.setBackground(new Color(Display.getCurrent(), rgb));
						requestViewUpdate();
					}
				}

				@Override
				void onPress() {				
				}

				@Override
				void onRelease() {				
				}
				
			});
		}
	}
	
	/** Shows the descriptor's image on the button and disposes the image it replaces. */
	private static void replaceBackgroundImage(Control button, ImageDescriptor image) {
		// The new image is set before the old one is disposed, so the button always has an image.
		// It expects the button to already have one, which every constructor here sets.
		org.eclipse.swt.graphics.Image replaced = button.getBackgroundImage();
		button.setBackgroundImage(image.createImage());
		replaced.dispose();
	}

	/**
	 * Turns raw mouse events into press, release and click callbacks for the canvas buttons, all
	 * limited to button 1.
	 */
	private static abstract class ButtonMouseListener implements MouseListener {
		
		abstract void onClick();
		abstract void onPress();
		abstract void onRelease();

		@Override
		public void mouseDoubleClick(MouseEvent e) {
		}
	
		@Override
		public void mouseDown(MouseEvent e) {
			// only the first mouse button presses, as only it releases
			if (e.button == 1)
				onPress();
		}
		
		@Override
		public void mouseUp(MouseEvent e) {
			// only the first mouse button triggers a click
			if (e.button == 1) {
				// e.x and e.y are relative to the control, and its bounds are relative to the
				// parent, so rect.x and rect.y are added back. Example: bounds (10, 5, 22, 22) and
				// a release at e.x 30 give 40, which is outside 10..31, so there is no click, but
				// onRelease still restores the image.
				Rectangle rect = ((Control)(e.widget)).getBounds();
				boolean clicked = rect.contains((rect.x + e.x), (rect.y + e.y));
				if (clicked) {
					onClick();
				}			
				onRelease();
			}
		}
	}
	
	/**
	 * A titled pane with a label at the top left, a clear button in the top right corner, a delete
	 * button next to it, and a tree of its model's entries filling the rest.
	 */
	private static class TreePane extends Composite {
		
		private final TreeModel model;
        private TreeViewer viewer;
		private String title;
		
		protected TreePane(Composite parent, int style, String title, final TreeModel model) {
			super(parent, style);
			this.title = title;
			this.model = model;
			
			final FormLayout formLayout = new FormLayout();
			this.setLayout(formLayout);
			final boolean isWindows = Platform.getOS().equals(Platform.OS_WIN32);
			// The Label
			final Label paneLabel = new Label(this, SWT.NONE);
			paneLabel.setText(title);
			final FormData paneLabelData = new FormData();
			paneLabelData.top = new FormAttachment(0, 0);
			paneLabelData.left = new FormAttachment(0, 0);
			paneLabel.setLayoutData(paneLabelData);
			
			// The clear button
			final Canvas clearButton = new Canvas(this, SWT.FLAT);
			ImageDescriptor clearIcon, clearIconClicked;
			if (isWindows) {
				clearIcon = Activator.getImageDescriptor("icons" + File.separator + "Double_X_BG.png");
				clearIconClicked = Activator.getImageDescriptor("icons" + File.separator + "Double_X_BG_dark.png");
			} else {
				clearIcon = Activator.getImageDescriptor("icons" + File.separator + "Double_X.png");
				clearIconClicked = Activator.getImageDescriptor("icons" + File.separator + "Double_X_dark.png");
			}
			clearButton.setBackgroundImage(clearIcon.createImage());
			clearButton.setToolTipText(Messages.Clear_Pane);
			clearButton.addMouseListener(new ButtonMouseListener(){

				@Override
				void onClick() {
					// Empties the whole model; the model listener from createPane then refreshes
					// the pane and requests an update.
					model.clear();
				}

				@Override
				void onPress() {
					replaceBackgroundImage(clearButton, clearIconClicked);
				}

				@Override
				void onRelease() {
					replaceBackgroundImage(clearButton, clearIcon);
				}
				
			});
			final FormData clearButtonData = new FormData();
			clearButtonData.height = 22;
			clearButtonData.width = 22;
			clearButtonData.top = new FormAttachment(0, 0);
			clearButtonData.right = new FormAttachment(100, 0);
			clearButton.setLayoutData(clearButtonData);
			
			// The delete button
			final Canvas deleteButton = new Canvas(this, SWT.FLAT);
			ImageDescriptor deleteIcon, deleteIconClicked;
			if (isWindows) {
				deleteIcon = Activator.getImageDescriptor("icons" + File.separator + "Single_X_BG.png");
				deleteIconClicked = Activator.getImageDescriptor("icons" + File.separator + "Single_X_BG_dark.png");
			} else {
				deleteIcon = Activator.getImageDescriptor("icons" + File.separator + "Single_X.png");
				deleteIconClicked = Activator.getImageDescriptor("icons" + File.separator + "Single_X_dark.png");
			}
			deleteButton.setBackgroundImage(deleteIcon.createImage());
			deleteButton.setToolTipText(Messages.Delete_Selection);
			deleteButton.addMouseListener(new ButtonMouseListener(){

				@Override
				void onClick() {

					// Removes every selected tree path from the model. An empty selection leaves
					// the model untouched.
					final ITreeSelection selection = (ITreeSelection) viewer.getSelection();
					if(!selection.isEmpty()){
						List<TreePath> selectionList = Arrays.asList(selection.getPaths());
						model.remove(selectionList, true);
					}
				}

				@Override
				void onPress() {
					replaceBackgroundImage(deleteButton, deleteIconClicked);
				}

				@Override
				void onRelease() {
					replaceBackgroundImage(deleteButton, deleteIcon);
				}
			});
			final FormData deleteButtonData = new FormData();
			deleteButtonData.height = 22;
			deleteButtonData.width = 22;
			deleteButtonData.top = new FormAttachment(0, 0);
			deleteButtonData.right = new FormAttachment(clearButton, 2);
			deleteButton.setLayoutData(deleteButtonData);
			
			// TreePane setup
			viewer = new TreeViewer(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL) {
				@Override
				protected boolean getExpanded(Item item) {
					// Phantom entries are marked expanded whenever the viewer asks for their
					// expansion state, so their children are always shown.
					Object data = item.getData();
					if (data instanceof ITreeEntry && ((ITreeEntry)data).getPhantom()) {
						setExpanded(item, true);
					}

					return super.getExpanded(item);
				}
			};
			// The model is both the source that the content provider reads and the viewer's input.
			viewer.setContentProvider(new TreeContentProvider(model));
			viewer.setInput(model);
			viewer.getControl().setBackground(new Color(Display.getCurrent(), 247, 245, 249));
			// Resources can be copied or moved by drag and drop into and out of each pane.
			int ops = DND.DROP_COPY | DND.DROP_MOVE;
			Transfer[] transfers = new Transfer[] {ResourceTransfer.getInstance()};
			viewer.addDropSupport(ops, transfers, new PaneDropAdapter(viewer));
			viewer.addDragSupport(ops, transfers, new PaneDragListener(viewer));
			
			final FormData viewerData = new FormData();
			viewerData.left = new FormAttachment(0, 0);
			viewerData.right = new FormAttachment(100, 0);
			// The tree starts below the delete button and stretches to the pane's right and bottom
			// edges.
			viewerData.top = new FormAttachment(deleteButton);
			viewerData.bottom = new FormAttachment(100, 0);
			viewer.getControl().setLayoutData(viewerData);
		}
		
		public String getTitle(){
			return title;
		}
		
		public TreeViewer getViewer() {
			return viewer;
		}
		
		/**
		 * A null label model gives plain labels; otherwise labels are computed against the given
		 * model.
		 */
		public void setLabelModel(TreeModel labelModel) {
			if (labelModel == null) {
				viewer.setLabelProvider(new TreeLabelProvider());
			} else {
				viewer.setLabelProvider(new IgnoreTreeLabelProvider(labelModel));
			}
		}
		
		public void refreshTree() {
			// Rereads the content and labels from the model; this must be called on the UI thread,
			// as every caller here does.
			viewer.refresh();
		}
	}
}
