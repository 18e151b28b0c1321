/*
 * Shows, in a tree, the attributes and tags of the graph nodes and edges selected in other views.
 * A selection event's query is evaluated into one set of elements, which goes to a background
 * update thread. That thread schedules a job on the SWT thread that sets the set as tree input,
 * and the content and label providers turn each element into rows of details. The latest selection
 * event is kept so refreshView can evaluate it again. The show-implicit-tags flag is loaded from
 * and saved to a settings file, and explicit tag names met while expanding elements are gathered
 * in a static set that other code can read.
 */
package com.garravik.atlas.ui.views.elementDetailView;

import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.db.set.AtlasHashSet;
import com.garravik.atlas.core.db.set.AtlasSet;
import com.garravik.atlas.core.log.Log;
import com.garravik.atlas.core.query.Q;
import com.garravik.atlas.core.xcsg.XCSG;
import com.garravik.atlas.ui.Activator;
import com.garravik.atlas.ui.internal.EA058.EA059.b.LayoutDirection;
import com.garravik.atlas.ui.internal.l10n.Messages;
import com.garravik.atlas.ui.selection.IAtlasSelectionListener;
import com.garravik.atlas.ui.selection.SelectionUtil;
import com.garravik.atlas.ui.selection.event.IAtlasSelectionEvent;
import com.garravik.atlas.ui.status.AtlasStatusMessage;
import com.garravik.atlas.ui.status.AtlasStatusTracker;
import com.garravik.atlas.ui.status.IAtlasStatusChangeListener;
import com.garravik.atlas.ui.util.FontUtil;
import com.garravik.atlas.ui.util.FontZoomGestureUtil;
import com.garravik.atlas.ui.util.UIUtil;
import com.garravik.atlas.ui.viewer.graph.DisplayUtil;
import com.garravik.atlas.ui.viewer.graph.XCSGHierarchyGraphUtil;
import com.garravik.atlas.ui.views.AtlasUI;
import com.garravik.atlas.ui.views.UpdateThread;
import com.garravik.atlas.ui.views.elementDetailView.detailCategories.AttrDetail;
import com.garravik.atlas.ui.views.elementDetailView.detailCategories.Detail;
import com.garravik.atlas.ui.views.elementDetailView.detailCategories.TagDetail;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.albireo.core.annotations.BackgroundThread;
import org.eclipse.albireo.core.annotations.SwtThread;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;

/**
 * Eclipse view for providing detail about the elements selected in other views
 */
public class ElementDetailView extends ViewPart implements IAtlasSelectionListener, IAtlasStatusChangeListener {
	/**
	 * Key looked up in the shared font registry; fontChangeListener reapplies this font to the
	 * tree whenever font properties change.
	 */
	private static final String FONT_ID =  "com.garravik.atlas.elementDetailViewFont";
	private TreeViewer treeViewer;
	private ElementDetailContentProvider contentProvider;
	private ElementDetailUpdateThread updateThread;
	private AtlasUI.SubBarComposite subBar;
	private AtlasUI.StatusMessage statusMessage;
	
	/**
	 * Read by getChildren each time an element's rows are fetched; loadSettings and saveSettings
	 * persist it under SHOW_IMPLICIT_TAGS_KEY.
	 */
	private boolean showImplicitTags = false;
	private static final String SHOW_IMPLICIT_TAGS_KEY = Messages.Show_Implicit_Tags;
	
	private IPropertyChangeListener fontChangeListener = (PropertyChangeEvent event) -> FontUtil.setFont(treeViewer.getTree(), getViewerFont());

	/**
	 * Holds the latest event passed to selectionChanged so refreshView can evaluate its query
	 * again; while it is still null, refreshView does nothing.
	 */
	private AtomicReference<IAtlasSelectionEvent> selectionEvent = new AtomicReference<IAtlasSelectionEvent>();
	
	// explicit tags seen on the currently displayed elements
	private static LinkedHashSet<String> recentExplicitTags = new LinkedHashSet<String>();
	
	public ElementDetailView() {
		// The thread is created and started with the view, before createPartControl builds the
		// tree, and is cancelled in dispose.
		updateThread = new ElementDetailUpdateThread();
		
		// start up the update thread
		updateThread.start();
	}
	
	@Override
	public void refreshView() {
		if(selectionEvent.get() == null){
			return;
		}
		
		AtlasSet<GraphElement> elements = new AtlasHashSet<GraphElement>();
		
		// Nodes and edges of the evaluated graph go into one set. If evaluation throws, the catch
		// still requests an update with whatever was collected, so the tree is refreshed rather
		// than left showing the old elements.
		Q query = selectionEvent.get().getSelection();
		if(query != null){
			try {
				Graph graph = query.eval();
				elements.addAll(graph.nodes());
				elements.addAll(graph.edges());
				// schedule the update thread
				updateThread.requestUpdate(elements);
			} catch (Exception e){
				Log.debug("Exception while refreshing " + this.getClass().getSimpleName(), e);
				updateThread.requestUpdate(elements);
			}
		}
		
	}

	/**
	 * This is a callback that will allow us to create the
	 * tree viewer and initialize it
	 */
	public void createPartControl(Composite parent) {
		// Zero margins let the tree and the sub bar below it reach the edges of the parent.
		GridLayout gl = new GridLayout();
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginTop = 0;
		parent.setLayout(gl);
		
		// SWT.MULTI allows several rows to be selected, which the copy handler below walks through
		// in order.
		treeViewer = new TreeViewer(parent, SWT.MULTI);
		contentProvider = new ElementDetailContentProvider();
		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(new ElementDetailLabelProvider());
		treeViewer.getTree().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		AtlasStatusTracker.addAtlasStatusChangeListener(this);
		
		// Rows selected here are published to the workbench; selectionChanged ignores events
		// contributed by this view, so such a selection does not reload it.
		getSite().setSelectionProvider(treeViewer);

		addDoubleClickAction();
		createContextMenu();
		
		// add copy (CTRL+C/ CMD+C) support
		treeViewer.getTree().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getSource() instanceof Tree) {
				    // MOD1 is the platform's primary modifier, so the same check covers Ctrl and
				    // Command.
				    if ((e.stateMask & SWT.MOD1) == SWT.MOD1) {
						if(e.keyCode == 99 || e.keyCode == 120) {
							// this is a CTRL+C / CMD+C
							Tree tree = (Tree) e.getSource();
							TreeItem[] selectedItems = tree.getSelection();
							StringBuilder sb = new StringBuilder();
							TreeItem previousItem = null;
							// Indentation starts once a selected item's parent is the item
							// selected just before it; from then on every item that has a parent
							// item gets one tab.
							boolean copyingContent = false;
							// make hierarchical by tabbing subnodes
							for(TreeItem item : selectedItems){
								// Example: selecting element A and its rows x and y gives A, then
								// x (previous is A, so copyingContent turns true and x is tabbed),
								// then y (tabbed), copied as "A\n\tx\n\ty".
								if(copyingContent == false && previousItem != null){
									if(previousItem == item.getParentItem()){
										copyingContent = true;
									}
								}
								
								if(copyingContent){
									if(item.getParentItem() != null){
										sb.append("\t");
									}
								}
								
								sb.append(item.getText().trim());
								sb.append("\n");
								
								previousItem = item;
							}
							Clipboard cb = new Clipboard(tree.getDisplay());
							// The final trim drops the trailing newline. The clipboard is disposed
							// straight after setting its contents because it holds a native
							// resource.
							cb.setContents(new Object[] { sb.toString().trim() }, new Transfer[] { TextTransfer.getInstance() });
							cb.dispose();
							return;
						}
				    }
				}
			}
		});
		
		// Gesture zoom is hooked first; then the registry font is applied and the listener is
		// registered so later font changes reach the tree.
		FontZoomGestureUtil.hookFontZoomGestureListener(treeViewer.getTree());
		FontUtil.setFont(treeViewer.getTree(), getViewerFont());
		FontUtil.addFontPropertyChangeListener(fontChangeListener);
		
		SelectionUtil.addSelectionListener(this);
		
		// Two columns in the sub bar: the status message and the logo.
		subBar = new AtlasUI.SubBarComposite(parent, 2);
		statusMessage = new AtlasUI.StatusMessage(subBar);
		new AtlasUI.AtlasLogo(subBar);
		
		// Settings load after the tree exists; the flag is used the next time an element's rows
		// are fetched.
		loadSettings();
		
		// statusMessage is created above this call, and acceptStatusMessage writes into it.
		AtlasStatusTracker.pushStatusMessage(this);
	}
	
	private static Font getViewerFont(){
		return FontUtil.getFontRegistry().get(FONT_ID);
	}
	
	/**
	 * Passing the focus request to the viewer's control
	 */
	public void setFocus() {
		treeViewer.getControl().setFocus();
	}
	
	@Override
	public void dispose() {
		// cancel any resources in the update thread
		updateThread.cancel();
		
		SelectionUtil.removeSelectionListener(this);
		AtlasStatusTracker.removeAtlasStatusChangeListener(this);
		FontUtil.removeFontPropertyChangeListener(fontChangeListener);
		
		super.dispose();
		saveSettings();
	}
	
	@Override
	public void selectionChanged(IAtlasSelectionEvent event) {
		if (this == event.getContributingPart()) {
			// don't update the view if we are the ones who
			// originated the selection change
			return;
		}
		
		// Unlike refreshView, evaluation here is not wrapped in a try. A null query leaves the
		// tree as it is, but the event is still stored, so a later refreshView also finds a null
		// query and does nothing.
		AtlasSet<GraphElement> elements = new AtlasHashSet<GraphElement>();
		Q query = event.getSelection();
		if(query != null){
			Graph graph = query.eval();
			elements.addAll(graph.nodes());
			elements.addAll(graph.edges());
			
			// clear recent history
			recentExplicitTags.clear();
			
			// schedule the update thread
			updateThread.requestUpdate(elements);
		}
		selectionEvent.set(event);
	}
	
	public static Collection<String> getRecentExplicitTags() {
		// Returns the live static set, which every instance shares and which is cleared on each
		// new selection, so callers see its contents change over time.
		return recentExplicitTags;
	}
	
	// unnamed elements first, named elements after
	private static GraphElement[] toElementArray(AtlasSet<GraphElement> elements) {
		// addFirst reverses the order of unnamed elements while named ones keep theirs: iterating
		// N1, U1, N2, U2 yields U2, U1, N1, N2. The array is sized from elements.size() cast to
		// int.
		LinkedList<GraphElement> sorted = new LinkedList<GraphElement>();
		GraphElement[] array = new GraphElement[(int) elements.size()];
		
		for(GraphElement e : elements){
			if(e.getAttr(XCSG.name) == null){
				sorted.addFirst(e);
			} else {
				sorted.addLast(e);
			}
		}
		
		array = sorted.toArray(array);
		sorted.clear();
		
		return array;
	}
	
	/**
	 * Sets the show implicit tags property
	 */
	public synchronized void setShowImplicitTags(boolean show) {
		// Takes effect the next time an element's children are fetched, and is written to the
		// settings file on dispose.
		this.showImplicitTags = show;
	}
	
	/**
	 * Returns true if implicit tags should be shown
	 */
	public synchronized boolean getShowImplicitTags() {
		return this.showImplicitTags;
	}
	
	/********************************************************
	 * The following are methods for the status tracker and settings
	 */
	
	@Override
	public void acceptStatusMessage(AtlasStatusMessage atlasStatusMessage) {
		// Passes the message text and its click callback to the status widget in the sub bar.
		String statusMessageText = atlasStatusMessage.getMessage();
		SelectionListener statusMessageClickCallback = atlasStatusMessage.getSelectionListener();
		statusMessage.setStatusMessage(statusMessageText, statusMessageClickCallback);
	}
	
	@Override
	public String getPluginName() {
		// Used as the label in settings and update error messages.
		return "Element Detail View";
	}
	
	private void saveSettings() {
		// The file is loaded before the flag is put, so any other entries in it are written back
		// unchanged.
		String saveFileLocation = Activator.getDefault().getStateLocation().append("settings.txt").toOSString();
		DialogSettings dialogSettings = new DialogSettings("Element Detail View");

		try {
			File saveFile = new File(saveFileLocation);
			// An empty file is created on first use; being empty, it is not loaded (no XML to read).
			if (!saveFile.exists()) {
				saveFile.createNewFile();
			}
			if (saveFile.length() > 0)
				dialogSettings.load(saveFileLocation);
			
			dialogSettings.put(SHOW_IMPLICIT_TAGS_KEY, showImplicitTags);

			dialogSettings.save(saveFileLocation);

		} catch (IOException e) {
			Log.error("ERROR while saving settings for " + getPluginName(), e);
		}
	}
	
	private void loadSettings() {
		String saveFileLocation = Activator.getDefault().getStateLocation().append("settings.txt").toOSString();
		DialogSettings dialogSettings = new DialogSettings("Element Detail View");
		
		try {
			File saveFile = new File(saveFileLocation);
			if (!saveFile.exists()) {
				saveFile.createNewFile();
			}
			if (saveFile.length() > 0)
				dialogSettings.load(saveFileLocation);

			// DialogSettings.getBoolean yields false for a missing key, so a new, empty settings
			// file leaves implicit tags hidden.
			this.showImplicitTags = dialogSettings.getBoolean(SHOW_IMPLICIT_TAGS_KEY);
		} catch (IOException e){
			Log.error("ERROR while loading settings for " + getPluginName(), e);
		}
	}
	
	/**
	 * Hooks up the double click behavior for the views
	 */
	private void addDoubleClickAction() {
		// Only the first selected row counts. A double click opens a browser only when that row is
		// a TagDetail; on any other row it does nothing.
		Action openAction = new Action() {
			public void run() {
				ISelection selection = treeViewer.getSelection();
				Object obj = ((IStructuredSelection) selection).getFirstElement();
				if(obj instanceof TagDetail){
					TagDetail tagDetail = (TagDetail) obj;
					UIUtil.openWebBrowser(tagDetail.getWikiWebSite());
				}
			}
		};
		
		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				openAction.run();
			}
		});
	}
	
	/**
	 * Creates the context menu for the tree
	 */
	private void createContextMenu() {
		Menu menu = new Menu(treeViewer.getControl());
		
		menu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				// dispose old menu items
				for(MenuItem item : menu.getItems()){
					item.dispose();
				}
				
				ISelection selection = treeViewer.getSelection();
				Object obj = ((IStructuredSelection) selection).getFirstElement();
				if(obj instanceof TagDetail){
					final TagDetail tag = (TagDetail) obj;
					
					addHierarchyMenuItem(menu, tag);
					addWikiMenuItem(menu, tag);
				}
			}
		});
		treeViewer.getControl().setMenu(menu);
	}
	
	private void addWikiMenuItem(Menu menu, final TagDetail tagDetail){
		MenuItem wikiOpenMenuItem = new MenuItem(menu, SWT.NONE);
		wikiOpenMenuItem.setText(Messages.Open_XCSG_Wiki);
		wikiOpenMenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				UIUtil.openWebBrowser(tagDetail.getWikiWebSite());
			}
		});
	}
	
	private void addHierarchyMenuItem(Menu menu, final TagDetail tagDetail){
		MenuItem hierarchyMenuItem = new MenuItem(menu, SWT.NONE);
		hierarchyMenuItem.setText(Messages.Open_XCSG_Hierarchy);
		hierarchyMenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Q hierarchyQ = XCSGHierarchyGraphUtil.getXCSGHiearchyQ(tagDetail.getTagName());
				// With a node count below 50, say 12, the layout is BOTTOM_TO_TOP; at 50 or more
				// it is RIGHT_TO_LEFT.
				Graph hierarchy = hierarchyQ.eval();
				
				// small hierarchies are laid out vertically, larger ones horizontally
				LayoutDirection direction = hierarchy.nodes().size() < 50L ? LayoutDirection.BOTTOM_TO_TOP : LayoutDirection.RIGHT_TO_LEFT; 
				
				// The window title is the tag detail's string form followed by the Hierarchy
				// suffix.
				DisplayUtil.displayGraph(hierarchy, null, tagDetail + Messages.Hierarchy, direction);
			}
		});
	}
	
	/********************************************************
	 * The following are inner classes
	 */
	
	private class ElementDetailContentProvider implements ITreeContentProvider {

		/**
		 * Last input that was an AtlasHashSet; null when the input is the too-many-elements
		 * message. getParent returns it for top-level elements.
		 */
		private AtlasSet<GraphElement> input;
		
		@Override
		public void dispose() {
			// do nothing
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			this.input = newInput instanceof AtlasHashSet ? (AtlasHashSet<GraphElement>) newInput : null;
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// Any other input, such as the too-many-elements message string, becomes a single root
			// row.
			if(inputElement instanceof AtlasHashSet)
				return ElementDetailView.toElementArray((AtlasSet<GraphElement>) inputElement);
			else return new Object[]{inputElement};
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if(parentElement instanceof AtlasHashSet){
				return ElementDetailView.toElementArray((AtlasSet<GraphElement>) parentElement);
			}
			if(parentElement instanceof GraphElement){
				GraphElement selected = (GraphElement) parentElement;
				// Rows are listed as attributes, then explicit tags, then implicit tags when the
				// flag is on.
				LinkedList<Detail> elements = new LinkedList<Detail>();
				elements.addAll(AttrDetail.getAttributes(selected));
				elements.addAll(TagDetail.getExplicitTags(selected));
				if(showImplicitTags){
					elements.addAll(TagDetail.getImplicitTags(selected));
				}
				// Fetching an element's children also records its explicit tag names in
				// recentExplicitTags, in the order they are first seen.
				for(TagDetail tagDetail : TagDetail.getExplicitTags(selected)){
					if(!recentExplicitTags.contains(tagDetail.getTagName())){
						recentExplicitTags.add(tagDetail.getTagName());
					}
				}
				return elements.toArray();
			}
			
			return new Object[]{};
		}

		@Override
		public Object getParent(Object element) {
			if(element instanceof Detail)
				return ((Detail) element).getParent();
			else return input;
		}

		@Override
		public boolean hasChildren(Object element) {
			// Detail rows and the message string are leaves. Elements and sets always report
			// children, even when getChildren later returns none.
			return element instanceof GraphElement || element instanceof AtlasSet;
		}
	}
	
	/**
	 * Builds each cell's text, style ranges and icon from the element it shows.
	 */
	private static class ElementDetailLabelProvider extends StyledCellLabelProvider {
		
		@Override
		public void addListener(ILabelProviderListener listener) {
			/* Do nothing */
		}
		
		@Override
		public void dispose() {
			/* Do nothing */
		}
		
		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}
		
		@Override
		public void removeListener(ILabelProviderListener listener) {
			/* Do nothing */
		}
		
		@Override
		public void update(ViewerCell cell) {
			// Text and style ranges both come from the same StyledString, so any styling a Detail
			// appends stays aligned with its text.
			StyledString string = new StyledString(""); //$NON-NLS-1$
			appendText(string, cell.getElement());
			cell.setText(string.toString());
			cell.setStyleRanges(string.getStyleRanges());
			cell.setImage(getImage(cell.getElement()));
			super.update(cell);
		}
		
		public Image getImage(Object element) {
			if(element instanceof GraphElement){
				// Edges, found by their XCSG.Edge tag, get the edge icon; every other element gets
				// the node icon.
				return ((GraphElement)element).taggedWith(XCSG.Edge) ? UIUtil.getImageForFilename("graph_element_edge.gif") : UIUtil.getImageForFilename("graph_element.gif");
			} else if (element instanceof Detail) {
				return ((Detail) element).getIcon();
			}
			return null;
		}

		public void appendText(StyledString string, Object element) {
			if (element instanceof GraphElement) {
				GraphElement ge = (GraphElement) element;
				Object name = ge.getAttr(XCSG.name);
				// A named element shows its name. An unnamed one shows "from → to" only when both
				// endpoints exist and are named; otherwise its label stays empty.
				if (name != null) {
					string.append(name.toString());
				} else {
					// build a label describing the edge
					GraphElement from = ge.getNode(GraphElement.EdgeDirection.FROM);
					GraphElement to = ge.getNode(GraphElement.EdgeDirection.TO);
					if(from != null && to != null){
						Object fromName = from.getAttr(XCSG.name);
						Object toName = to.getAttr(XCSG.name);
						if(fromName != null && toName != null){
							name = fromName.toString() + " \u2192 " + toName.toString();
							string.append(name.toString());
						}
					}
				}
			} else if (element instanceof Detail) {
				((Detail) element).updateStyledString(string);
			}
			else {
				// Covers the too-many-elements message string used as tree input.
				string.append(element.toString());
			}
		}
	}

	/**
	 * Runs doUpdate off the SWT thread for each element set passed to requestUpdate.
	 */
	private class ElementDetailUpdateThread extends UpdateThread<AtlasSet<GraphElement>> {

		public ElementDetailUpdateThread() {
			super.setName(Messages.Element_Detail_View_Update_Thread);
		}
		
		@Override
		@BackgroundThread
		public void doUpdate(AtlasSet<GraphElement> input) {
			// When the license check fails, the request is dropped and the tree keeps its current
			// contents.
			if(!AtlasStatusTracker.verifyLicenseStatus(ElementDetailView.this)){
				return;
			}
			
			UIJob job = new UIJob(Messages.Updating_Element_Detail_View) {
				@SwtThread
				public IStatus runInUIThread(IProgressMonitor monitor) {
					try {
						// For n = 5 the set is shown with all 5 elements expanded; for n = 40 it
						// is shown with elements collapsed; for n = 150 only the too-many-elements
						// message is shown.
						long n = input.size();
						
						int inMemoryDetailsLimit = 100;
						int expandElementLimit = 8;
						
						if(n <= inMemoryDetailsLimit){
							treeViewer.setInput(input);
							
							if(n <= expandElementLimit){
								treeViewer.setExpandedElements(ElementDetailView.toElementArray(input));
							}

							treeViewer.refresh();
						} else {
							// too many elements to fetch details on
							treeViewer.setInput(Messages.bind(Messages.Too_many_elements_to_display, n));
						}
					} catch (Exception e) {
						// A failure is returned as an ERROR status for the job rather than thrown
						// out of the UI thread.
						return new Status(IStatus.ERROR, Activator.PLUGIN_ID, "ERROR while updating " + getPluginName(), e);
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
			try {
				// The background thread waits here until the UI job has finished, so each update
				// is fully applied before doUpdate returns.
				job.join();
			} catch (InterruptedException e) {}
		}
	}
}
