package com.garravik.atlas.ui.status;

import com.garravik.atlas.core.indexing.IndexStatus;
import com.garravik.atlas.core.indexing.IndexStatusUtil;
import com.garravik.atlas.core.indexing.IndexingUtil;
import com.garravik.atlas.core.licensing.AtlasLicenseException;
import com.garravik.atlas.core.licensing.LicenseStatus;
import com.garravik.atlas.ui.handlers.EnableIndexingHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Tracks the Atlas status, the engine's licence and index state, and tells the registered views of it.
 */
public class AtlasStatusTracker {

	private static final List<IAtlasStatusChangeListener> LISTENERS = new CopyOnWriteArrayList<>();

	static {
		IndexStatusUtil.addIndexStatusChangeListener((oldStatus, newStatus) -> {
			for (IAtlasStatusChangeListener listener : LISTENERS) {
				listener.acceptStatusMessage(getStatusMessage());
				listener.refreshView();
			}
		});
	}

	private AtlasStatusTracker() {
	}

	/** Registers a view to hear of status changes. */
	public static void addAtlasStatusChangeListener(IAtlasStatusChangeListener listener) {
		LISTENERS.add(listener);
	}

	/** Unregisters a view. */
	public static void removeAtlasStatusChangeListener(IAtlasStatusChangeListener listener) {
		LISTENERS.remove(listener);
	}

	/** Tells the listener the current status now. */
	public static void pushStatusMessage(IAtlasStatusChangeListener listener) {
		listener.acceptStatusMessage(getStatusMessage());
	}

	/**
	 * Checks the engine's licence; when it is not valid, tells the listener the licence status. Callable from any
	 * thread.
	 *
	 * @return whether the licence is valid
	 */
	public static boolean verifyLicenseStatus(IAtlasStatusChangeListener listener) {
		boolean valid = licenseValid();
		if (!valid) {
			listener.acceptStatusMessage(getStatusMessage());
		}
		return valid;
	}

	/** @return whether the index is ready and holds the selected project (any mapped project when none is selected) */
	public static boolean isSelectionIndexed() {
		if (IndexStatusUtil.getIndexStatus() != IndexStatus.READY) {
			return false;
		}
		IProject project = null;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		ISelection selection = window == null ? null : window.getSelectionService().getSelection();
		if (selection instanceof IStructuredSelection) {
			IResource resource = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class);
			project = resource == null ? null : resource.getProject();
		}
		return project == null ? !EnableIndexingHandler.projects().isEmpty() : EnableIndexingHandler.projects().contains(project);
	}

	/** @return whether the engine's licence check passes */
	private static boolean licenseValid() {
		try {
			LicenseStatus.check();
			return true;
		} catch (AtlasLicenseException e) {
			return false;
		}
	}

	private static AtlasStatus licenseStatus() {
		switch (LicenseStatus.current()) {
		case EXPIRED:
			return AtlasStatus.LICENSE_EXPIRED;
		case NEED_UPGRADE:
			return AtlasStatus.LICENSE_NEED_UPGRADE;
		case NOT_VALID:
			return AtlasStatus.LICENSE_NOT_VALID;
		default:
			return AtlasStatus.LICENSE_NOT_ENTERED;
		}
	}

	/** The licence status, if not valid, then the index status. */
	private static AtlasStatusMessage getStatusMessage() {
		AtlasStatus status;
		String text;
		SelectionListener action = null;
		switch (IndexStatusUtil.getIndexStatus()) {
		case READY:
			status = AtlasStatus.INDEX_READY;
			text = "Atlas index ready."; //$NON-NLS-1$
			break;
		case MODIFYING:
			status = AtlasStatus.INDEX_MODIFYING;
			text = "The Atlas index is being modified, please wait."; //$NON-NLS-1$
			break;
		default:
			status = AtlasStatus.INFO;
			text = "No Atlas index loaded: <a>load the saved index</a>."; //$NON-NLS-1$
			action = SelectionListener.widgetSelectedAdapter(e -> Job.create("Load Atlas index", monitor -> { //$NON-NLS-1$
				IndexingUtil.lookForIndex();
				return Status.OK_STATUS;
			}).schedule());
		}
		if (!licenseValid()) {
			status = licenseStatus();
			text = "Atlas licence: " + LicenseStatus.current().toString().toLowerCase().replace('_', ' ') //$NON-NLS-1$
					+ ", so mapping code and evaluation are disabled. " + text; //$NON-NLS-1$
		}
		return new AtlasStatusMessage(status, text, action);
	}
}
