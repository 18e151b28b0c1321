package com.garravik.atlas.ui.views.selectionDetailView;

import java.util.Set;

import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.markup.IMarkup;
import com.garravik.atlas.core.script.FrontierEdge;
import com.garravik.atlas.ui.viewer.graph.YEdSummaryView;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import y.c.u;

/**
 * Puts a graph with its markup and frontier edges into a summary view and lays it out. The job owns the
 * progress indicator it is given and finishes it when it ends.
 */
public class SelectionDetailDisplayJob extends Job {

	private final YEdSummaryView summaryView;
	private final Graph graph;
	private final IMarkup markup;
	private final DelayedProgressIndicator dpi;
	private final u layoutModule;
	private final Set<FrontierEdge> frontierEdges;

	/**
	 * @param dpi the progress indicator to finish, or null
	 */
	public SelectionDetailDisplayJob(String name, YEdSummaryView summaryView, Graph graph, IMarkup markup,
			DelayedProgressIndicator dpi, u layoutModule, Set<FrontierEdge> frontierEdges) {
		super(name);
		this.summaryView = summaryView;
		this.graph = graph;
		this.markup = markup;
		this.dpi = dpi;
		this.layoutModule = layoutModule;
		this.frontierEdges = frontierEdges;
	}

	/** Returns the progress indicator the job finishes, or null. */
	public DelayedProgressIndicator getDpi() {
		return dpi;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			summaryView.setGraph(graph, markup, monitor, frontierEdges);
			summaryView.fitAndLayout(monitor, layoutModule);
			return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
		} catch (OperationCanceledException e) {
			return Status.CANCEL_STATUS;
		} finally {
			if (dpi != null)
				dpi.setFinished();
		}
	}
}
