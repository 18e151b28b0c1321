// Stand-in for the analysis engine's per-project mapping settings (com.garravik.atlas.core.index), kept in project preferences.
package com.garravik.atlas.core.index;

import com.garravik.atlas.core.log.Log;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Whether each project is mapped, kept in the project's preferences (.settings/com.garravik.atlas.core.prefs).
 */
public final class ProjectPropertiesUtil {
	private static final String NODE = "com.garravik.atlas.core", KEY = "indexingEnabled";
	private static final String JAVA_NATURE = "org.eclipse.jdt.core.javanature";

	private ProjectPropertiesUtil() {
	}

	/** @return whether the project can be mapped: it is open and has the Java nature */
	public static boolean canIndexProject(IProject project) {
		try {
			return project.isOpen() && Arrays.asList(project.getDescription().getNatureIds()).contains(JAVA_NATURE);
		} catch (CoreException e) {
			Log.debug("Cannot read the natures of " + project.getName(), e);
			return false;
		}
	}

	/** @return whether mapping is enabled for the project */
	public static boolean isIndexingEnabled(IProject project) {
		return project.isOpen() && new ProjectScope(project).getNode(NODE).getBoolean(KEY, false);
	}

	/**
	 * Enables mapping for some projects and disables it for others, and saves the settings.
	 *
	 * @param saveOnly true when no re-map follows (the settings take effect at the next mapping either way)
	 */
	public static void setIndexingEnabledAndDisabled(Collection<IProject> enabled, Collection<IProject> disabled,
			boolean saveOnly) {
		set(enabled, true);
		set(disabled, false);
	}

	private static void set(Collection<IProject> projects, boolean value) {
		for (IProject p : projects) {
			if (!p.isOpen()) {
				continue;
			}
			IEclipsePreferences prefs = new ProjectScope(p).getNode(NODE);
			prefs.putBoolean(KEY, value);
			try {
				prefs.flush();
			} catch (BackingStoreException e) {
				Log.error("Cannot save the mapping setting of " + p.getName(), e);
			}
		}
	}
}
