package com.garravik.atlas.ui.viewer.graph;

import java.util.concurrent.CountDownLatch;

import org.eclipse.albireo.core.ThreadingHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.markup.IMarkup;
import com.garravik.atlas.ui.internal.l10n.Messages;
import com.garravik.atlas.ui.views.AtlasGraphView;
import com.garravik.atlas.ui.views.AtlasUI;

/**
 * A graph window: a view (one instance per shown graph) that draws a graph with its markup, laid
 * out and fitted. Opened by {@link DisplayUtil}.
 */
public class AtlasGraphWindow extends AtlasGraphView {
	/** The view id. */
	public static final String ID = "com.garravik.atlas.ui.viewer.graph.AtlasGraphWindow"; //$NON-NLS-1$

	private final CountDownLatch ready = new CountDownLatch(1);
	private volatile YEdSummaryView summaryView;
	private volatile Job displayJob;
	private final ISchedulingRule displayRule = new ISchedulingRule() {
		@Override
		public boolean contains(ISchedulingRule rule) {
			return rule == this;
		}

		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			return rule == this;
		}
	};

	@Override
	public String getPluginName() {
		return "Atlas Graph"; //$NON-NLS-1$
	}

	@Override
	public void refreshView() {
	}

	/** Names the window after what it shows. */
	public void setName(String name) {
		setPartName(name);
	}

	@Override
	protected void createPartControlInBackground(Composite c, IProgressMonitor monitor) throws Throwable {
		super.createPartControlInBackground(c, monitor);
		ThreadingHandler.getInstance().syncExec(PlatformUI.getWorkbench().getDisplay(), () -> {
			subBar = new AtlasUI.SubBarComposite(c, 2);
			statusMessage = new AtlasUI.StatusMessage(subBar);
			atlasLogo = new AtlasUI.AtlasLogo(subBar);
			c.layout(true);
		});
		ThreadingHandler.getInstance().invokeAndWait(() -> summaryView = new YEdSummaryView(this));
		ready.countDown();
	}

	/**
	 * Draws the graph with the markup in a background job (after the window is set up), lays it
	 * out with the given layouter and fits it into the window.
	 */
	public Job display(Graph graph, IMarkup markup, y.c.u layouter) {
		Job old = displayJob;
		if (old != null)
			old.cancel();
		Job job = new Job(Messages.Displaying_Graph) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					ready.await();
					summaryView.setGraph(graph, markup, monitor);
					summaryView.fitAndLayout(monitor, layouter);
					ThreadingHandler.getInstance().invokeAndWait(() -> {
						g2dView.fitContent();
						g2dView.updateView();
					});
				} catch (OperationCanceledException | InterruptedException e) {
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		};
		job.setRule(displayRule);
		displayJob = job;
		job.schedule();
		return job;
	}
}
