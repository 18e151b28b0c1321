package com.garravik.atlas.ui.indexing;

import com.garravik.atlas.core.indexing.IndexingUtil;
import com.garravik.atlas.core.licensing.AtlasLicenseException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Mapping and loading of the code map, for the UI.
 */
public class UIIndexingUtil {

	private UIIndexingUtil() {
	}

	/**
	 * Re-maps the workspace; a refusal (no licence) is logged and shown to the user. Callable from any thread.
	 * 
	 * @param confirm
	 *            passed on to the engine's indexWorkspace
	 */
	public static void indexWorkspace(boolean confirm) {
		try {
			IndexingUtil.indexWorkspace(confirm);
		} catch (AtlasLicenseException e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "com.garravik.atlas.ui", e.getMessage(), e), //$NON-NLS-1$
					StatusManager.LOG | StatusManager.SHOW);
		}
	}

	/**
	 * Loads the saved code map if none is loaded yet.
	 * 
	 * @param prompt
	 *            not used: the saved code map loads without asking
	 * @return whether a code map is loaded
	 */
	public static boolean lookForIndex(boolean prompt) {
		return IndexingUtil.lookForIndex();
	}
}
