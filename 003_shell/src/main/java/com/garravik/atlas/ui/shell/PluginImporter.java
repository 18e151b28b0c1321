package com.garravik.atlas.ui.shell;

import com.garravik.atlas.core.log.Log;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.namespace.HostNamespace;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;

/**
 * The bundles and workspace projects ("import objects") one shell's interpreter sees: the class path its compiler reads
 * and the class loader its code runs in. The choice is kept per shell context in this plug-in's preferences.
 */
public class PluginImporter {

	private static final String KEY_PREFIX = "imports"; //$NON-NLS-1$
	private static final String BUNDLE = "bundle:"; //$NON-NLS-1$
	private static final String PROJECT = "project:"; //$NON-NLS-1$
	/** Imported until the user saves another choice: the engine, the UI and the shell (the default init's imports). */
	private static final String[] DEFAULT_IMPORTS = { BUNDLE + "com.garravik.atlas.java.core", //$NON-NLS-1$
			BUNDLE + "com.garravik.atlas.ui", BUNDLE + Activator.PLUGIN_ID }; //$NON-NLS-1$
	private static final Pattern OUTPUT_ENTRY = Pattern.compile("<classpathentry[^>]*kind=\"output\"[^>]*>"); //$NON-NLS-1$
	private static final Pattern PATH_ATTRIBUTE = Pattern.compile("path=\"([^\"]+)\""); //$NON-NLS-1$

	private final String key;

	/**
	 * @param shellContext
	 *            the shell's project name, or null for the default shell
	 */
	public PluginImporter(String shellContext) {
		key = shellContext == null ? KEY_PREFIX : KEY_PREFIX + "." + shellContext; //$NON-NLS-1$
	}

	/** A bundle or workspace project the shell can import. */
	public static class ImportObjectInfoContainer {
		private final boolean project;
		private final String name;

		ImportObjectInfoContainer(String id) {
			project = id.startsWith(PROJECT);
			name = id.substring(project ? PROJECT.length() : BUNDLE.length());
		}

		/** @return the bundle's symbolic name or the project's name */
		public String getName() {
			return name;
		}

		/** @return whether it can be loaded: an installed bundle, or an open project with an output folder */
		public boolean isAvailable() {
			return project ? outputFolder() != null : bundle() != null;
		}

		private String id() {
			return (project ? PROJECT : BUNDLE) + name;
		}

		private Bundle bundle() {
			return project ? null : Platform.getBundle(name);
		}

		private File outputFolder() {
			IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
			if (!project || !p.isOpen() || p.getLocation() == null) {
				return null;
			}
			File folder = p.getLocation().append("bin").toFile(); //$NON-NLS-1$
			try {
				Matcher entry = OUTPUT_ENTRY.matcher(Files.readString(p.getLocation().append(".classpath").toFile().toPath())); //$NON-NLS-1$
				Matcher path = entry.find() ? PATH_ATTRIBUTE.matcher(entry.group()) : null;
				if (path != null && path.find()) {
					folder = p.getLocation().append(path.group(1)).toFile();
				}
			} catch (IOException e) {
				// no .classpath: the usual "bin" folder
			}
			return folder.isDirectory() ? folder : null;
		}

		@Override
		public String toString() {
			Bundle bundle = bundle();
			String where = project ? FormattingUtil.WORKSPACE_HINT : bundle != null ? bundle.getVersion().toString() : "-"; //$NON-NLS-1$
			return name + " (" + where + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof ImportObjectInfoContainer && ((ImportObjectInfoContainer) o).id().equals(id());
		}

		@Override
		public int hashCode() {
			return id().hashCode();
		}
	}

	private IEclipsePreferences preferences() {
		return InstanceScope.INSTANCE.getNode(Activator.PLUGIN_ID);
	}

	/** @return the imported bundles and projects */
	public Set<ImportObjectInfoContainer> getImportedObjects() {
		String saved = preferences().get(key, null);
		Set<ImportObjectInfoContainer> imported = new LinkedHashSet<>();
		for (String id : saved == null ? DEFAULT_IMPORTS : saved.split("\n")) { //$NON-NLS-1$
			if (!id.isEmpty()) {
				imported.add(new ImportObjectInfoContainer(id));
			}
		}
		return imported;
	}

	/** @return a new set of every installed bundle (latest version) and open workspace project */
	public Set<ImportObjectInfoContainer> getAllImportableObjectInfo() {
		Set<ImportObjectInfoContainer> all = new HashSet<>();
		for (Bundle bundle : FrameworkUtil.getBundle(PluginImporter.class).getBundleContext().getBundles()) {
			if (bundle.getSymbolicName() != null) {
				all.add(new ImportObjectInfoContainer(BUNDLE + bundle.getSymbolicName()));
			}
		}
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (project.isOpen()) {
				all.add(new ImportObjectInfoContainer(PROJECT + project.getName()));
			}
		}
		return all;
	}

	/** @return the importable items whose name contains the filter text (ignoring case), less the selected ones */
	public Set<ImportObjectInfoContainer> filterData(String filterText, Set<?> selectedItems) {
		String filter = filterText.trim().toLowerCase(Locale.ROOT);
		Set<ImportObjectInfoContainer> items = getAllImportableObjectInfo();
		items.removeAll(selectedItems);
		items.removeIf(item -> !item.getName().toLowerCase(Locale.ROOT).contains(filter));
		return items;
	}

	/** Keeps the chosen items for this shell context; the next interpreter start uses them. */
	public void saveSettings(Set<?> selectedItems) {
		StringBuilder ids = new StringBuilder();
		for (Object item : selectedItems) {
			if (item instanceof ImportObjectInfoContainer) {
				ids.append(((ImportObjectInfoContainer) item).id()).append('\n');
			}
		}
		IEclipsePreferences preferences = preferences();
		preferences.put(key, ids.toString());
		try {
			preferences.flush();
		} catch (Exception e) {
			Log.error("Unable to save the Atlas Shell dependencies", e); //$NON-NLS-1$
		}
	}

	/** The Scala library and reflection bundles, which every interpreter needs, then the imported bundles. */
	private List<Bundle> bundles() {
		List<Bundle> bundles = new ArrayList<>();
		bundles.add(FrameworkUtil.getBundle(scala.Predef.class));
		bundles.add(FrameworkUtil.getBundle(scala.reflect.api.Universe.class));
		for (ImportObjectInfoContainer item : getImportedObjects()) {
			Bundle bundle = item.bundle();
			if (bundle != null) {
				bundles.add(bundle);
			}
		}
		return bundles;
	}

	private List<File> projectFolders() {
		List<File> folders = new ArrayList<>();
		for (ImportObjectInfoContainer item : getImportedObjects()) {
			File folder = item.outputFolder();
			if (folder != null) {
				folders.add(folder);
			}
		}
		return folders;
	}

	/**
	 * @return the files (jars, folders) of the imported bundles, of every bundle they depend on, of their fragments and
	 *         of the imported projects' output folders, joined by the path separator; never null
	 */
	public String getClassPath() {
		Set<Bundle> closure = new LinkedHashSet<>();
		for (Bundle bundle : bundles()) {
			addWithDependencies(bundle, closure);
		}
		Set<String> paths = new LinkedHashSet<>();
		for (Bundle bundle : closure) {
			try {
				paths.add(FileLocator.getBundleFile(bundle).getAbsolutePath());
			} catch (IOException e) {
				Log.warning("No file for bundle " + bundle.getSymbolicName()); //$NON-NLS-1$
			}
		}
		for (File folder : projectFolders()) {
			paths.add(folder.getAbsolutePath());
		}
		return String.join(File.pathSeparator, paths);
	}

	private static void addWithDependencies(Bundle bundle, Set<Bundle> closure) {
		BundleWiring wiring = bundle.adapt(BundleWiring.class);
		if (!closure.add(bundle) || wiring == null) {
			return;
		}
		for (BundleWire wire : wiring.getRequiredWires(null)) {
			addWithDependencies(wire.getProvider().getBundle(), closure);
		}
		// the fragments attached to it, which may hold its classes (org.eclipse.swt's are in its platform fragment)
		for (BundleWire wire : wiring.getProvidedWires(HostNamespace.HOST_NAMESPACE)) {
			closure.add(wire.getRequirer().getBundle());
		}
	}

	/**
	 * @return a class loader that finds classes and resources in the Scala library, then in the imported bundles (each
	 *         through its own loader), then in the imported projects' output folders
	 */
	public ClassLoader getBundeDelegatingClassLoader() {
		List<Bundle> bundles = bundles();
		ClassLoader bundleLoader = new ClassLoader(ClassLoader.getPlatformClassLoader()) {
			@Override
			protected Class<?> findClass(String name) throws ClassNotFoundException {
				for (Bundle bundle : bundles) {
					try {
						return bundle.loadClass(name);
					} catch (ClassNotFoundException | IllegalStateException e) {
						// try the next bundle
					}
				}
				throw new ClassNotFoundException(name);
			}

			@Override
			protected URL findResource(String name) {
				for (Bundle bundle : bundles) {
					URL url = bundle.getResource(name);
					if (url != null) {
						return url;
					}
				}
				return null;
			}

			@Override
			protected Enumeration<URL> findResources(String name) throws IOException {
				List<URL> urls = new ArrayList<>();
				for (Bundle bundle : bundles) {
					Enumeration<URL> found = bundle.getResources(name);
					if (found != null) {
						urls.addAll(Collections.list(found));
					}
				}
				return Collections.enumeration(urls);
			}
		};
		List<URL> urls = new ArrayList<>();
		for (File folder : projectFolders()) {
			try {
				urls.add(folder.toURI().toURL());
			} catch (MalformedURLException e) {
				Log.warning("Bad folder " + folder); //$NON-NLS-1$
			}
		}
		return urls.isEmpty() ? bundleLoader : new URLClassLoader(urls.toArray(new URL[0]), bundleLoader);
	}
}
