package com.garravik.atlas.ui.views;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.UUID;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.eclipse.albireo.core.SwingControl;
import org.eclipse.albireo.core.ThreadingHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.part.ViewPart;

import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.db.set.AtlasSet;
import com.garravik.atlas.core.log.Log;
import com.garravik.atlas.ui.internal.l10n.Messages;
import com.garravik.atlas.ui.status.AtlasStatusMessage;
import com.garravik.atlas.ui.status.AtlasStatusTracker;
import com.garravik.atlas.ui.status.IAtlasStatusChangeListener;
import com.garravik.atlas.ui.selection.SelectionUtil;
import com.garravik.atlas.ui.viewer.graph.AtlasAddressProvider;
import com.garravik.atlas.ui.viewer.graph.AtlasGraphSearcher;
import com.garravik.atlas.ui.viewer.graph.YEdResources;
import com.garravik.atlas.ui.viewer.graph.YEdSummaryView;
import com.yworks.eclipse.sample.EdgeProperty;
import com.yworks.eclipse.sample.GraphSelectionProvider;
import com.yworks.eclipse.sample.LayoutUtil;
import com.yworks.eclipse.sample.NodeProperty;
import com.yworks.eclipse.sample.YWorksDisplayer;
import com.yworks.eclipse.sample.actions.ZoomToSelectionAction;

import y.c.u;
import y.j.v;
import y.j.vc;

/**
 * The base of the Atlas graph views: a view showing a graph component in a SwingControl, with the
 * bar below it (dropdown, search, status, logo), the zoom-to-selection button, a canvas popup menu,
 * key routing (Ctrl+F search, Escape closes it), the graph selection as the part's selection and
 * the Atlas status. Subclasses finish their set-up in {@link #createPartControlInBackground}.
 */
public abstract class AtlasGraphView extends ViewPart implements YWorksDisplayer, IAtlasStatusChangeListener {

	private final UUID uuid = UUID.randomUUID();
	/** The name of the job that runs {@link #createPartControlInBackground}. */
	protected String displayJobName = Messages.bind(Messages.Initializing, getClass().getSimpleName());
	/** The graph component. */
	protected v g2dView;
	/** The SWT control holding the graph component. */
	protected SwingControl swingControl;
	protected AtlasUI.SubBarComposite subBar;
	protected AtlasUI.StackComposite stackComposite;
	protected AtlasUI.DropdownCombo dropdownMenu;
	protected AtlasUI.SearchBar searchBar;
	protected AtlasUI.SearchToggleButton searchButton;
	protected AtlasUI.StatusMessage statusMessage;
	protected AtlasUI.AtlasLogo atlasLogo;
	protected AtlasGraphSearcher searcher;

	private volatile boolean searchBarVisible;
	private volatile boolean linkWithEditor;
	private volatile ZoomToSelectionAction.ZoomButtonListener zoomButtonListener;
	private PopupMenu popupMenu;
	private u layoutModule;

	private final KeyAdapter awtKeys = new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent e) {
			boolean find = e.getKeyCode() == KeyEvent.VK_F && e.isControlDown();
			if (find || e.getKeyCode() == KeyEvent.VK_ESCAPE)
				setSearchBarVisible(find);
		}
	};
	private final Listener swtKeys = e -> {
		boolean find = e.keyCode == 'f' && (e.stateMask & SWT.MOD1) != 0;
		if (find || e.keyCode == SWT.ESC)
			setSearchBarVisible(find);
	};

	@Override
	public void createPartControl(Composite parent) {
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = layout.marginHeight = layout.verticalSpacing = 0;
		parent.setLayout(layout);
		g2dView = new v();
		swingControl = new SwingControl(parent, SWT.NONE) {
			@Override
			protected JComponent createSwingComponent() {
				JPanel panel = new JPanel(new OverlayLayout());
				panel.add(g2dView);
				return panel;
			}
		};
		swingControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		getSite().setSelectionProvider(new GraphSelectionProvider(g2dView));
		SelectionUtil.hook();
		Action zoom = new Action("Zoom to selection") { //$NON-NLS-1$
			@Override
			public void run() {
				ZoomToSelectionAction.ZoomButtonListener l = zoomButtonListener;
				if (l != null)
					l.buttonClicked();
				else
					ZoomToSelectionAction.zoomToYWorksSelection(g2dView);
			}
		};
		zoom.setImageDescriptor(com.garravik.atlas.ui.Activator.getImageDescriptor("icons/zoom_selection.png")); //$NON-NLS-1$
		getViewSite().getActionBars().getToolBarManager().add(zoom);
		Job job = new Job(displayJobName) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					createPartControlInBackground(parent, monitor);
					AtlasStatusTracker.addAtlasStatusChangeListener(AtlasGraphView.this);
				} catch (Throwable t) {
					Log.error(displayJobName, t);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Finishes the set-up off the UI thread: the base hooks the popup menu and key routing on the
	 * canvas. Subclasses call super first; SWT work goes through ThreadingHandler.syncExec and AWT
	 * work through invokeAndWait.
	 */
	protected void createPartControlInBackground(Composite parent, IProgressMonitor monitor) throws Throwable {
		ThreadingHandler.getInstance().invokeAndWait(() -> {
			JComponent canvas = g2dView.getCanvasComponent();
			popupMenu = new PopupMenu();
			MenuItem fit = new MenuItem(Messages.Fit_Graph);
			fit.addActionListener(e -> {
				g2dView.fitContent();
				g2dView.updateView();
			});
			popupMenu.add(fit);
			canvas.add(popupMenu);
			canvas.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					popup(e);
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					popup(e);
				}

				private void popup(MouseEvent e) {
					if (e.isPopupTrigger())
						popupMenu.show(canvas, e.getX(), e.getY());
				}
			});
			hookAWTKeyListener(canvas);
		});
	}

	/** Returns the AWT popup menu of the canvas. */
	protected PopupMenu getPopupMenu() {
		return popupMenu;
	}

	@Override
	public v getView() {
		return g2dView;
	}

	@Override
	public UUID getUuid() {
		return uuid;
	}

	@Override
	public void notifyGraphChange(vc graph) {
		g2dView.repaint();
	}

	/** Returns the SWT control holding the graph component. */
	public SwingControl getSwingControl() {
		return swingControl;
	}

	/** Returns this view's layouter (one per view, so its settings stay with the view). */
	public synchronized u getLayoutModule() {
		if (layoutModule == null)
			layoutModule = LayoutUtil.getDefaultHierarchicLayouter();
		return layoutModule;
	}

	/** Sets the callback of the zoom-to-selection button (any thread). */
	public void setZoomButtonListener(ZoomToSelectionAction.ZoomButtonListener listener) {
		zoomButtonListener = listener;
	}

	/** Sets whether selecting one node in the graph reveals its source in the editor. */
	public void setLinkWithEditor(boolean link) {
		linkWithEditor = link;
	}

	/** Shows the search bar or the dropdown in the bar (any thread). */
	public void setSearchBarVisible(boolean visible) {
		searchBarVisible = visible;
		if (stackComposite == null || searchBar == null)
			return;
		AtlasUI.onUI(stackComposite, () -> {
			if (searchBarVisible) {
				stackComposite.setTopControl(searchBar.text);
				searchBar.text.setFocus();
			} else if (dropdownMenu != null) {
				stackComposite.setTopControl(dropdownMenu.combo);
			}
		});
	}

	/** Returns whether the search bar is shown (any thread). */
	public boolean isSearchBarVisible() {
		return searchBarVisible;
	}

	/** Routes the view's keys (Ctrl+F, Escape) from the AWT component. */
	protected void hookAWTKeyListener(Component component) {
		component.removeKeyListener(awtKeys);
		component.addKeyListener(awtKeys);
	}

	/** Routes the view's keys (Ctrl+F, Escape) from the SWT control. */
	protected void hookSWTKeyListener(Control control) {
		control.removeListener(SWT.KeyDown, swtKeys);
		control.addListener(SWT.KeyDown, swtKeys);
	}

	/** Routes the view's keys from the composite and all controls below it. */
	protected void hookSWTKeyListenerRec(Composite composite) {
		hookSWTKeyListener(composite);
		for (Control c : composite.getChildren()) {
			if (c instanceof Composite)
				hookSWTKeyListenerRec((Composite) c);
			else
				hookSWTKeyListener(c);
		}
	}

	/**
	 * Adds the Atlas elements of the nodes and edges in a selection of this view's graph (any
	 * thread; used by the Atlas selection).
	 */
	public void getSelectedElements(ISelection selection, AtlasSet<GraphElement> into) {
		vc graph = YEdResources.getInstance().getGraph(uuid);
		Object provider = graph == null ? null : graph.getDataProvider(YEdSummaryView.ATLAS_ADDRESS_KEY);
		if (!(provider instanceof AtlasAddressProvider) || !(selection instanceof IStructuredSelection))
			return;
		for (Object o : ((IStructuredSelection) selection).toList()) {
			GraphElement ge = o instanceof NodeProperty ? ((AtlasAddressProvider) provider).getGraphElement(((NodeProperty) o).getNode())
					: o instanceof EdgeProperty ? ((AtlasAddressProvider) provider).getGraphElement(((EdgeProperty) o).getEdge()) : null;
			if (ge != null)
				into.add(ge);
		}
	}

	@Override
	public void acceptStatusMessage(AtlasStatusMessage message) {
		if (statusMessage != null)
			statusMessage.setStatusMessage(message.getMessage(), message.getSelectionListener());
	}

	@Override
	public void setFocus() {
		if (swingControl != null && !swingControl.isDisposed())
			swingControl.setFocus();
	}

	@Override
	public void dispose() {
		AtlasStatusTracker.removeAtlasStatusChangeListener(this);
		super.dispose();
	}

	/** Lays the graph component over the whole panel and any other child at its preferred size on top. */
	private class OverlayLayout implements LayoutManager {
		@Override
		public void layoutContainer(Container parent) {
			for (Component c : parent.getComponents()) {
				if (c == g2dView) {
					c.setBounds(0, 0, parent.getWidth(), parent.getHeight());
				} else {
					Dimension d = c.getPreferredSize();
					c.setBounds(4, 4, d.width, d.height);
				}
			}
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			return g2dView.getPreferredSize();
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(0, 0);
		}

		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}
	}
}
