package com.garravik.atlas.ui.views.selectionDetailView;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import com.garravik.atlas.ui.scripts.selections.AtlasSmartViewScript;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads the custom Smart View scripts of a toolbox project: every concrete class in the project's compiled
 * output (the output entry of its .classpath, bin by default) that implements {@link AtlasSmartViewScript}
 * and has a no-argument constructor.
 */
public class SelectionScriptLoader {

	private final IProject project;

	private SelectionScriptLoader(IProject project) {
		this.project = project;
	}

	/** Returns a loader for the project; a null project has no custom scripts. */
	public static SelectionScriptLoader createLoader(IProject project) {
		return new SelectionScriptLoader(project);
	}

	/** Loads and creates the custom scripts. */
	public List<AtlasSmartViewScript> loadScripts() throws Exception {
		List<AtlasSmartViewScript> scripts = new ArrayList<AtlasSmartViewScript>();
		if (project == null || !project.isOpen())
			return scripts;
		Path output = project.getFolder(outputPath()).getLocation().toFile().toPath();
		if (!Files.isDirectory(output))
			return scripts;
		ClassLoader loader = new URLClassLoader(new URL[] { output.toUri().toURL() },
				AtlasSmartViewScript.class.getClassLoader());
		try (Stream<Path> files = Files.walk(output)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				String name = output.relativize(file).toString();
				if (!name.endsWith(".class") || name.contains("$"))
					continue;
				Class<?> type = loader.loadClass(name.substring(0, name.length() - 6).replace(File.separatorChar, '.'));
				if (AtlasSmartViewScript.class.isAssignableFrom(type) && !type.isInterface()
						&& !Modifier.isAbstract(type.getModifiers()))
					scripts.add((AtlasSmartViewScript) type.getDeclaredConstructor().newInstance());
			}
		}
		return scripts;
	}

	/** Returns the project-relative output folder named by the project's .classpath, or bin. */
	private String outputPath() throws Exception {
		IFile classpath = project.getFile(".classpath");
		if (classpath.exists()) {
			NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(classpath.getLocation().toFile()).getElementsByTagName("classpathentry");
			for (int i = 0; i < entries.getLength(); i++) {
				Element entry = (Element) entries.item(i);
				if ("output".equals(entry.getAttribute("kind")))
					return entry.getAttribute("path");
			}
		}
		return "bin";
	}
}
