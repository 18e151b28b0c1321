// Stand-in for the graph drawing library's Eclipse integration (com.yworks.eclipse.sample): a part showing a graph view.
package com.yworks.eclipse.sample;

import java.util.UUID;

import y.j.v;
import y.j.vc;

/**
 * A part showing a graph view.
 */
public interface YWorksDisplayer {
	/** Returns the graph view shown. */
	v getView();

	/** Returns the id of this part. */
	UUID getUuid();

	/** Called on the AWT event thread after the graph shown changed. */
	void notifyGraphChange(vc graph);
}
