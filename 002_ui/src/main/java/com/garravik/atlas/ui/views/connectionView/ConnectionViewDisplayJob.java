package com.garravik.atlas.ui.views.connectionView;

import java.util.Collections;

import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.markup.IMarkup;
import com.garravik.atlas.ui.viewer.graph.YEdSummaryView;
import com.garravik.atlas.ui.views.selectionDetailView.DelayedProgressIndicator;
import com.garravik.atlas.ui.views.selectionDetailView.SelectionDetailDisplayJob;

import y.c.u;

/**
 * Puts the connection graph into the Connection View's summary view and lays it out; the same job as the
 * Smart View's, without frontier edges.
 */
public class ConnectionViewDisplayJob extends SelectionDetailDisplayJob {

	/**
	 * @param dpi the progress indicator to finish, or null
	 */
	public ConnectionViewDisplayJob(String name, YEdSummaryView summaryView, Graph graph, IMarkup markup,
			DelayedProgressIndicator dpi, u layoutModule) {
		super(name, summaryView, graph, markup, dpi, layoutModule, Collections.emptySet());
	}
}
