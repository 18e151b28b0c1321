/*
 * A single tool window lists the graph elements a breadcrumb view holds as deleted and lets the
 * user re-enable them. The static open method either builds the one instance or rebinds and
 * focuses it. The constructor schedules a UI job that builds the shell, tree and buttons, and the
 * shell's dispose listener clears the instance so a later open builds a new window. The tree's
 * input is the view's deleted collection; the content provider nests an item under its DECLARES
 * parent only when that parent is also deleted. The window's position is saved to preferences on
 * every move and restored when it opens.
 */
package com.garravik.atlas.ui.views.breadcrumbView;

import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.db.tags.Tags;
import com.garravik.atlas.core.query.Attr;
import com.garravik.atlas.core.query.Q;
import com.garravik.atlas.core.script.Common;
import com.garravik.atlas.core.xcsg.XCSG;
import com.garravik.atlas.ui.Activator;
import com.garravik.atlas.ui.internal.l10n.Messages;
import com.garravik.atlas.ui.util.UIUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.albireo.core.annotations.SwtThread;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class BreadcrumbManageDeleteWindow {

	/**
	 * Shared by every open call; null until the first open and again after the shell is disposed.
	 */
	private static BreadcrumbManageDeleteWindow instance = null;
	/**
	 * Read once at class load; holds the two position keys written in controlMoved and read in
	 * restoreWindowPosition.
	 */
	private static IPreferenceStore preferences = Activator.getDefault().getPreferenceStore();

	/** Root GUI Element */
	private Shell shell;

	/** Deleted Items Elements */
	private BreadcrumbView breadcrumbView;
	private TreeViewer treeViewer;
	private DeletedItemsContentProvider contentProvider = new DeletedItemsContentProvider();

	/**
	 * When a window already exists, it is rebound to the caller's view and focused rather than
	 * built again.
	 */
	public static void open(BreadcrumbView breadcrumbView) {
		if (instance == null) {
			instance = new BreadcrumbManageDeleteWindow(breadcrumbView);
		} else {
			instance.setBreadcrumbView(breadcrumbView);
			instance.show();
		}
	}

	/**
	 * The shell and tree are built asynchronously on the UI thread, so the fields stay null until
	 * the scheduled job runs; the job shows the view bound last.
	 */
	public BreadcrumbManageDeleteWindow(final BreadcrumbView breadcrumbView) {
		this.breadcrumbView = breadcrumbView;
		UIJob uiJob = new UIJob(Messages.Initializing_Breadcrumb_View_Manage_Delete_Window) {
			@SwtThread
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {	
				shell = new Shell(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.SHELL_TRIM);
				shell.addDisposeListener(new DisposeListener() {
					@Override
					public void widgetDisposed(DisposeEvent e) {
						// Without this reset, open would keep rebinding and focusing a disposed
						// window.
						instance = null;
					}
				});
				shell.addControlListener(new ControlListener() {

					@Override
					public void controlResized(ControlEvent e) {
					}
					
					@Override
					public void controlMoved(ControlEvent e) {
						// Both coordinates are written on each move, so the last position survives
						// closing the window.
						preferences.setValue("breadcrumbManageDeletePositionX", shell.getLocation().x);
						preferences.setValue("breadcrumbManageDeletePositionY", shell.getLocation().y);
					}
				});

				shell.setText(Messages.Breadcrumb_View_Manage_Deleted_Items);
				// Two equal-width columns: the tree spans both, and the two buttons share the row
				// below it.
				shell.setLayout(new GridLayout(2,true));

				/* Tree */
				treeViewer = new TreeViewer(shell, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER); 

				treeViewer.setContentProvider(contentProvider);
				treeViewer.setLabelProvider(new DeletedItemsLabelProvider());
				// The tree exists now, so this binds its input from the field, which open may have
				// replaced after the job was scheduled.
				setBreadcrumbView(BreadcrumbManageDeleteWindow.this.breadcrumbView);

				final GridData data = new GridData();
				data.horizontalSpan = 2;
				data.grabExcessHorizontalSpace = true;
				data.grabExcessVerticalSpace = true;
				data.horizontalAlignment = SWT.FILL;
				data.verticalAlignment = SWT.FILL;
				data.widthHint = 300;
				data.heightHint = 300;
				treeViewer.getControl().setLayoutData(data);

				treeViewer.getTree().addKeyListener(new KeyListener() {
					@Override
					public void keyReleased(KeyEvent e) {
						// Delete and Backspace both re-enable the selection, like the button does.
						if ((e.keyCode == SWT.DEL) || (e.keyCode == SWT.BS)) {
							 removeSelectedItems();
						}
					}
					@Override
					public void keyPressed(KeyEvent e) {}
				});

				/* Buttons */
				Button reenableButton = new Button(shell, SWT.PUSH);
				reenableButton.setText(Messages.Reenable);
				reenableButton.setToolTipText(Messages.Remove_selected_items_from_deleted_list);
				reenableButton.addSelectionListener(new SelectionListener() {	
					@Override
					public void widgetSelected(SelectionEvent e) {
						removeSelectedItems();
					}
					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
				});
				GridData buttonData = new GridData();
				buttonData.horizontalAlignment = SWT.FILL;
				reenableButton.setLayoutData(buttonData);

				Button close = new Button(shell, SWT.PUSH);
				close.setText(Messages.Close);
				close.addSelectionListener(new SelectionListener() {	
					@Override
					public void widgetSelected(SelectionEvent e) {
						shell.close();
					}
					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
				});
				close.setLayoutData(buttonData);

				// Packing first gives the shell its size from the width and height hints, and
				// restoreWindowPosition needs that size to centre the window.
				shell.pack();
				restoreWindowPosition();
				shell.open();

				return Status.OK_STATUS;
			}
		};
		uiJob.schedule();
	}

	public void setBreadcrumbView(final BreadcrumbView breadcrumbView) {
		UIUtil.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				BreadcrumbManageDeleteWindow.this.breadcrumbView = breadcrumbView;
				// before the job has built the tree, the job sets its input
				if (treeViewer != null)
					treeViewer.setInput(BreadcrumbManageDeleteWindow.this.breadcrumbView.getDeleted());
			}
		});
	}

	public void show() {
		UIUtil.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// before the job has built the shell, the job opens it
				if (shell != null)
					shell.setFocus();
			}
		});
	}

	/**
	 * Runs for the Reenable button and for the Delete or Backspace keys. Selected objects that are
	 * not graph elements are skipped.
	 */
	private void removeSelectedItems() {
		UIUtil.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				Object[] selectedItems = ((IStructuredSelection) treeViewer.getSelection()).toArray();
				for (Object selection : selectedItems) {
					if (selection instanceof GraphElement) {
						GraphElement selectedElement = (GraphElement) selection;
						Q q = UIUtil.toQ(selectedElement);
						breadcrumbView.removeDeleted(selectedElement);

						// Remove the selected element, its declared descendants and their declaring ancestors from the deleted list
						Q declares = Common.edges(Attr.Edge.DECLARES);
						// forward(q) reaches q and everything it declares transitively, and
						// reverse of that set adds every declaring ancestor of those nodes.
						// Re-enabling a member therefore also re-enables its containers.
						for (GraphElement child : declares.reverse(declares.forward(q)).eval().nodes()) {
							breadcrumbView.removeDeleted(child);
						}
					}
				}
				// Resetting the input makes the content provider re-cache the collection and the
				// tree rebuild without the removed items.
				treeViewer.setInput(breadcrumbView.getDeleted());
			}
		});
	}

	private void restoreWindowPosition() {
		int x = preferences.getInt("breadcrumbManageDeletePositionX");
		int y = preferences.getInt("breadcrumbManageDeletePositionY");
		// A stored position of (0,0) counts as none, so the window is centred on the workbench
		// window. Example: parent x=100, width 1000, window width 300 gives deltaX=350 and x=450.
		// A window really moved to (0,0) is centred the next time it opens.
		if (x == 0 && y == 0) {
			Rectangle parentBounds = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getBounds();
			Point windowSize = shell.getSize();
			int deltaX = (parentBounds.width - windowSize.x) / 2;
			int deltaY = (parentBounds.height - windowSize.y) / 2;
			x = parentBounds.x + deltaX;
			y = parentBounds.y + deltaY;
		}
		shell.setLocation(new Point(x,y));
	}

	/**
	 * One reverse DECLARES step from q yields q plus its direct declarers, and the difference
	 * drops q. The first remaining node is returned, or null for an element with no declarer.
	 */
	private static GraphElement getParentElement(GraphElement element) {
		Q q = UIUtil.toQ(element);
		Q declares = Common.edges(Attr.Edge.DECLARES);
		Iterator<? extends GraphElement> iterator = declares.reverseStep(q).difference(q).eval().nodes().iterator();
		return iterator.hasNext() ? iterator.next() : null;
	}

	/**
	 * Builds the tree from the flat deleted collection by asking getParentElement for each item's
	 * declarer.
	 */
	private class DeletedItemsContentProvider implements ITreeContentProvider {
		private Collection<GraphElement> deletedItems;

		@Override
		public void dispose() {}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// The cached collection is what getChildren scans, so the input must be a collection
			// of graph elements.
			deletedItems = (Collection<GraphElement>)newInput;
		}

		@Override
		public Object[] getElements(Object rootElement) {
			if (rootElement instanceof Collection<?>) {
				Collection<?> deletedItems = (Collection<?>) rootElement;
				List<GraphElement> elements = new ArrayList<GraphElement>(deletedItems.size());
				for (Object deletedItem : deletedItems) {
					if (deletedItem instanceof GraphElement) {
						GraphElement deletedElement = (GraphElement) deletedItem;
						GraphElement declaringElement = getParentElement(deletedElement);
						// An item is a root when it has no declarer or its declarer is not
						// deleted. For example, a deleted method whose class is also deleted
						// appears under the class, not at the top level.
						if ((declaringElement == null) || (!deletedItems.contains(declaringElement))) {
							elements.add(deletedElement);
						}
					}
				}
				return elements.toArray();
			}
			return new Object[0];
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if (!(parentElement instanceof GraphElement)) {
				return new Object[0];
			}
			GraphElement parent = (GraphElement) parentElement;
			Collection<Object> children = new ArrayList<Object>(); 
			// Each call scans the whole deleted list and runs one parent query per item.
			// hasChildren calls this method too, so expanding a large list costs that many queries
			// per node.
			for (GraphElement element : deletedItems) {
				if (parent.equals(getParentElement(element))) {
					children.add(element);
				}
			}
			return children.toArray();
		}

		@Override
		public Object getParent(Object element) {
			// Returns the declarer even when it is not in the deleted list.
			return (element instanceof GraphElement) ? getParentElement((GraphElement) element) : null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return getChildren(element).length > 0;
		}
	}

	private class DeletedItemsLabelProvider implements ILabelProvider {
		@Override
		public void dispose() {}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void addListener(ILabelProviderListener listener) {}

		@Override
		public void removeListener(ILabelProviderListener listener) {}
		
		@Override
		public Image getImage(Object element) {
			return null;
		}

		@Override
		public String getText(Object item) {
			// Objects that are not graph elements fall back to toString.
			return (item instanceof GraphElement) ? getElementLabel((GraphElement)item) : item.toString();
		}

		private String getElementLabel(GraphElement element) {
			String label;
			// An edge is labelled with its endpoint labels joined by an arrow, built by the same
			// recursion.
			if (Graph.U.edges().contains(element)) {
				String fromLabel = getElementLabel(element.getNode(GraphElement.EdgeDirection.FROM));
				String toLabel = getElementLabel(element.getNode(GraphElement.EdgeDirection.TO));
				label = fromLabel + " \u2192 " + toLabel;
			} else if (Graph.U.nodes().contains(element)) {
				label = (String) element.getAttr(XCSG.name);
				GraphElement parent = getParentElement(element);
				// The parent prefix is added only when the parent is not itself deleted, because a
				// deleted parent already shows the item nested under it. The prefix recurses up
				// the declarer chain. The separator comes from the current element's kind: a
				// method m in type T in package p gives "p.T.m" when p has no declarer.
				if ((parent != null) && (!breadcrumbView.getDeleted().contains(parent))) {
					String parentLabel = getElementLabel(parent);
					String kind = Tags.I.getKind(element);
					if (Attr.Node.VARIABLE.equals(kind)
							|| Attr.Node.METHOD.equals(kind)
							|| Attr.Node.TYPE.equals(kind)) {
						label = parentLabel + '.' + label;
					} else if (Attr.Node.PACKAGE.equals(kind)) {
						label = parentLabel + '/' + label;
					} else {
						label = parentLabel + " : " + label;
					}
				}
			} else {
				// Reached for an element found in neither the node nor the edge set of the
				// universe graph.
				label = "UNKNOWN: " + element.toString();
			}
			return label;
		}
	}
}
