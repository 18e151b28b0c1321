// Stand-in for the analysis engine's memory estimates (com.garravik.atlas.core.memory): estimates from the projects' Java sources.
package com.garravik.atlas.core.memory;

import com.garravik.atlas.core.log.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Estimates the memory that mapping each open project takes, from the number and size of its Java source files.
 */
public final class MemoryEstimateManager {

	/** Estimated bytes of graph memory per byte of Java source. */
	private static final long BYTES_PER_SOURCE_BYTE = 40;

	private static final MemoryEstimateManager INSTANCE = new MemoryEstimateManager();
	private final Map<IProject, IProjectMemoryEstimate> estimates = new ConcurrentHashMap<IProject, IProjectMemoryEstimate>();

	private MemoryEstimateManager() {
	}

	/** @return the manager */
	public static MemoryEstimateManager getInstance() {
		return INSTANCE;
	}

	/** @return the last estimate of the project, or null if it has not been estimated */
	public IProjectMemoryEstimate getMemoryEstimate(IProject project) {
		return estimates.get(project);
	}

	/** Estimates every open project in a job; the listeners hear the job end. */
	public void estimateProjects(IJobChangeListener[] listeners) {
		Job job = Job.create("Estimating mapping memory", (IProgressMonitor monitor) -> {
			for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
				if (p.isOpen()) {
					estimate(p);
				}
			}
			return Status.OK_STATUS;
		});
		for (IJobChangeListener l : listeners) {
			job.addJobChangeListener(l);
		}
		job.schedule();
	}

	private void estimate(IProject project) {
		long[] filesAndBytes = new long[2];
		try {
			project.accept(proxy -> {
				if (proxy.getType() == IFile.FILE && proxy.getName().endsWith(".java")) {
					filesAndBytes[0]++;
					filesAndBytes[1] += proxy.requestResource().getLocation().toFile().length();
				}
				return true;
			}, 0);
		} catch (CoreException e) {
			Log.error("Cannot estimate the memory of " + project.getName(), e);
			return;
		}
		long files = filesAndBytes[0], bytes = filesAndBytes[1] * BYTES_PER_SOURCE_BYTE;
		estimates.put(project, new IProjectMemoryEstimate() {
			@Override
			public long getEstimate() {
				return bytes;
			}

			@Override
			public long getFileCount() {
				return files;
			}
		});
	}
}
