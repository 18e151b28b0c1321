// Stand-in for the analysis engine's indexing (com.garravik.atlas.core.indexing): loads the saved index; mapping is licensed.
package com.garravik.atlas.core.indexing;

import com.garravik.atlas.core.db.graph.SavedIndex;
import com.garravik.atlas.core.licensing.AtlasLicenseException;
import com.garravik.atlas.core.licensing.LicenseStatus;
import com.garravik.atlas.core.log.Log;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;

/**
 * Loading the saved index and mapping the workspace. The saved index is the plain file {@value #INDEX_FILE} in the
 * workspace folder (format: {@link SavedIndex}). Mapping code into a graph is licensed work and is refused.
 */
public final class IndexingUtil {

	/** The file name of the saved index in the workspace folder. */
	public static final String INDEX_FILE = "atlas-index.txt";

	private IndexingUtil() {
	}

	/** @return the saved index file of the running workspace */
	public static File getIndexFile() {
		return new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), INDEX_FILE);
	}

	/** @return whether the saved index is loaded automatically (preference "autoLoadIndex" of this bundle, default true) */
	public static boolean autoLoadEnabled() {
		return Platform.getPreferencesService().getBoolean("com.garravik.atlas.core", "autoLoadIndex", true, null);
	}

	/**
	 * Loads the saved index without UI; the status goes MODIFYING, then READY (or back if it fails).
	 *
	 * @return whether the index was loaded
	 */
	public static synchronized boolean headlessLoad() {
		File file = getIndexFile();
		if (!file.isFile()) {
			return false;
		}
		IndexStatus before = IndexStatusUtil.getIndexStatus();
		IndexStatusUtil.setIndexStatus(IndexStatus.MODIFYING);
		try {
			SavedIndex.load(file);
			IndexStatusUtil.setIndexStatus(IndexStatus.READY);
			return true;
		} catch (IOException | RuntimeException e) {
			Log.error("Could not load the saved index " + file, e);
			IndexStatusUtil.setIndexStatus(before);
			return false;
		}
	}

	/**
	 * Loads the saved index if none is loaded yet.
	 *
	 * @return whether an index is loaded
	 */
	public static boolean lookForIndex() {
		return IndexStatusUtil.getIndexStatus() == IndexStatus.READY || headlessLoad();
	}

	/**
	 * Maps the workspace into a new index: licensed work, refused without a licence.
	 *
	 * @param confirm whether the user confirmed the re-map (unused: the licence check comes first)
	 * @throws AtlasLicenseException always here: the stand-in holds no licence
	 */
	public static void indexWorkspace(boolean confirm) throws AtlasLicenseException {
		LicenseStatus.check();
	}

	/** @return whether an incremental mapping job is scheduled (never here: no mapping runs without a licence) */
	public static boolean hasIncrementalIndexJob() {
		return false;
	}
}
