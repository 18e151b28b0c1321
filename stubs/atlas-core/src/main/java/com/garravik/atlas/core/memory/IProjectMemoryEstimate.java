// Stand-in for the analysis engine's memory estimates (com.garravik.atlas.core.memory): one project's estimate.
package com.garravik.atlas.core.memory;

/**
 * How much memory mapping a project would take.
 */
public interface IProjectMemoryEstimate {

	/** @return the estimated memory in bytes */
	long getEstimate();

	/** @return the number of source files, or -1 if unknown */
	long getFileCount();
}
