/*
 * Tests separate pieces of the Atlas Shell. These include the command history provider's
 * navigation, export and file handling on failure, the plug-in importer's class path, loader and
 * saved settings, the init-file command with its property tester, and the Open Atlas Shell
 * command. Each test builds its own objects. Workbench calls go through ShellViewTest.ui, which
 * runs a Callable on the UI thread and rethrows what it throws. openFiles reads /proc/self/fd, so
 * the file-handle test needs Linux.
 */
package com.garravik.atlas.tests.shell;

import static com.garravik.atlas.tests.shell.ShellViewTest.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garravik.atlas.core.index.ProjectPropertiesUtil;
import com.garravik.atlas.core.query.Q;
import com.garravik.atlas.tests.interpreter.InterpreterViewTest;
import com.garravik.atlas.ui.shell.Activator;
import com.garravik.atlas.ui.shell.InterpreterProjectPropertiesUtil;
import com.garravik.atlas.ui.shell.InterpreterProjectPropertiesUtil.InterpreterProjectPropertyTester;
import com.garravik.atlas.ui.shell.PluginImporter;
import com.garravik.atlas.ui.shell.PluginImporter.ImportObjectInfoContainer;
import com.garravik.atlas.ui.shell.commandHistory.AtlasShellHistoryProvider;
import com.garravik.atlas.ui.shell.evaluator.CodeSegment;
import com.garravik.atlas.ui.shell.evaluator.CodeSegment.CodeSegmentStatus;
import com.garravik.atlas.ui.shell.handlers.CreateInitFileHandler;
import com.garravik.atlas.ui.shell.internal.l10n.Messages;
import com.garravik.atlas.ui.shell.views.AtlasConsoleView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;
import org.osgi.framework.FrameworkUtil;

/**
 * The shell's history, its export, the plug-in importer, the init-file command, the property tester and Open Atlas Shell.
 */
public class ShellPartsTest {

	@Test
	public void historyBrowsesBackAndForth() {
		AtlasShellHistoryProvider history = new AtlasShellHistoryProvider();
		history.addToHistory(new CodeSegment("val a = 1"));
		history.addToHistory(new CodeSegment("a + 1"));
		// getPrevInHistory walks from the newest command back, and getNextInHistory walks forward
		// again from that position.
		assertEquals("a + 1", history.getPrevInHistory());
		assertEquals("val a = 1", history.getPrevInHistory());
		assertEquals("a + 1", history.getNextInHistory());
	}

	@Test
	public void exportWritesCommandsAndResults() throws Exception {
		AtlasShellHistoryProvider history = new AtlasShellHistoryProvider();
		CodeSegment segment = new CodeSegment("1 + 1");
		segment.setResult("res0: Int = 2\n");
		segment.setStatus(CodeSegmentStatus.SUCCESS);
		history.addToHistory(segment);
		File file = File.createTempFile("history", ".txt");
		history.saveHistory(file.getPath());
		String sep = System.lineSeparator();
		// Each entry is written as the command line, then the result prefixed with ">" and a tab
		// with its trailing newline dropped, then a blank line. For example, "1 + 1" with result
		// "res0: Int = 2\n" is written as "1 + 1", then ">\tres0: Int = 2", then an empty line.
		assertEquals("1 + 1" + sep + ">\tres0: Int = 2" + sep + sep, Files.readString(file.toPath()));
		file.delete();
	}

	/** How many of this process's open files are the given file. */
	public static long openFiles(File file) throws IOException {
		// Each entry of /proc/self/fd is a symbolic link to an open file, so it is compared with
		// the canonical path, which has symbolic links resolved.
		String path = file.getCanonicalPath();
		try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					// An entry that cannot be read, such as a descriptor closed between listing
					// and reading, counts as not matching.
					return Files.readSymbolicLink(fd).toString().equals(path);
				} catch (IOException e) {
					return false;
				}
			}).count();
		}
	}

	@Test
	public void historyFilesClosedWhenReadOrWriteFails() throws Exception {
		AtlasShellHistoryProvider history = new AtlasShellHistoryProvider();
		// The command is 70,000 characters long.
		history.addToHistory(new CodeSegment("1".repeat(70000)));
		File full = new File("/dev/full");
		// Every write to /dev/full fails for lack of space, so this export fails part-way.
		history.saveHistory(full.getPath());
		// a command too long for a record, then a truncated record
		history.saveHistory();
		// The saved history is overwritten with bytes that stop inside the record they begin, so
		// the load below fails.
		File saved = new File(Activator.getDefault().getStateLocation().toFile(), "CommandHistory.bin");
		Files.write(saved.toPath(), new byte[] { 0, 9, '1' });
		history.loadHistory();
		// A total of zero means both the failed write and the failed read closed their files.
		assertEquals(0, openFiles(full) + openFiles(saved));
		saved.delete();
	}

	@Test
	public void importerGivesClassPathAndLoader() throws Exception {
		PluginImporter importer = new PluginImporter("importerTest");
		String classPath = importer.getClassPath();
		// The class path includes both the bundle file of the Atlas query bundle and that of the
		// Scala library.
		assertTrue(classPath.contains(FileLocator.getBundleFile(FrameworkUtil.getBundle(Q.class)).getAbsolutePath()));
		assertTrue(classPath.contains(FileLocator.getBundleFile(FrameworkUtil.getBundle(scala.Predef.class)).getAbsolutePath()));
		// The loader delegates to the bundle, so it returns the very Class object the test uses,
		// not a second copy.
		assertSame(Q.class, importer.getBundeDelegatingClassLoader().loadClass(Q.class.getName()));
		// Filtering on "atlas.ui.shell" with nothing already chosen leaves exactly one entry, and
		// that entry is available.
		Set<ImportObjectInfoContainer> shellOnly = importer.filterData("atlas.ui.shell", Collections.emptySet());
		assertEquals(1, shellOnly.size());
		assertTrue(shellOnly.iterator().next().isAvailable());
		// Saved settings are read back by getImportedObjects, and saving an empty set clears them.
		importer.saveSettings(shellOnly);
		assertEquals(shellOnly, importer.getImportedObjects());
		importer.saveSettings(Collections.emptySet());
		assertTrue(importer.getImportedObjects().isEmpty());
	}

	@Test
	public void initFileCommandAndTester() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("shellInitFileTest");
		// A project left over from an earlier run is deleted so that create succeeds.
		if (project.exists()) {
			project.delete(true, null);
		}
		project.create(null);
		project.open(null);
		InterpreterProjectPropertyTester tester = new InterpreterProjectPropertyTester();
		// A plain project has neither an init file nor the Atlas Toolbox property.
		assertFalse(tester.test(project, "initFileExists", new Object[0], null));
		assertFalse(tester.test(project, "isAtlasToolboxProject", new Object[0], null));
		IWorkbenchPage page = ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
		StructuredSelection selection = new StructuredSelection(project);
		ui(() -> {
			// the handler reads the window's selection: the project selected in the Project Explorer
			((ISetSelectionTarget) page.showView(IPageLayout.ID_PROJECT_EXPLORER)).selectReveal(selection);
			return null;
		});
		String editor = ui(() -> {
			ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
			// The handler is run directly, with an event that names the command and has no trigger
			// or application context.
			new CreateInitFileHandler().execute(new ExecutionEvent(
					commands.getCommand("com.garravik.atlas.ui.shell.createInitFile"), Collections.emptyMap(), null, null));
			// The editor opened by the handler is the active one, and it is closed without saving
			// so later tests start with no editors.
			String title = page.getActiveEditor().getTitle();
			page.closeAllEditors(false);
			return title;
		});
		assertEquals("shellInit.scala", editor);
		assertTrue(tester.test(project, "initFileExists", new Object[0], null));
		String text = Files.readString(InterpreterProjectPropertiesUtil.getInitFile(project).toPath());
		// The new file holds the localised comment followed by the default init text, with nothing
		// between them.
		assertEquals(Messages.Init_file_comment + InterpreterProjectPropertiesUtil.DEFAULT_INIT, text);
		project.delete(true, null);
	}

	@Test
	public void openShellShowsMappedJavaProjectsShellElseDefault() throws Exception {
		IProject java = InterpreterViewTest.project("shellOpenJava", "org.eclipse.jdt.core.javanature");
		List<IProject> all = Arrays.asList(ResourcesPlugin.getWorkspace().getRoot().getProjects());
		// Indexing is turned off for every project first, so the first openShell finds no mapped
		// project and opens the shell without a secondary id.
		ProjectPropertiesUtil.setIndexingEnabledAndDisabled(List.of(), all, true);
		String id = "com.garravik.atlas.ui.shell.views.AtlasShell";
		IViewReference[] views = ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
			handlers.executeCommand("com.garravik.atlas.ui.shell.openShell", null);
			IViewReference shell = page.findViewReference(id);
			// Once indexing is on for the Java project, openShell opens a shell whose secondary id
			// is that project's name.
			ProjectPropertiesUtil.setIndexingEnabledAndDisabled(List.of(java), List.of(), true);
			handlers.executeCommand("com.garravik.atlas.ui.shell.openShell", null);
			return new IViewReference[] { shell, page.findViewReference(id, java.getName()) };
		});
		// Indexing is turned off again before the assertion, so a failure does not leave it on for
		// other tests.
		ProjectPropertiesUtil.setIndexingEnabledAndDisabled(List.of(), List.of(java), true);
		assertTrue(views[0] != null && views[1] != null);
		ui(() -> {
			for (IViewReference v : views)
				v.getPage().hideView(v);
			return null;
		});
		// A secondary id naming a project that does not exist still gives a console view instead
		// of an error.
		IViewPart missing = ui(() -> views[0].getPage().showView(id, "shellNoSuchProject", IWorkbenchPage.VIEW_ACTIVATE));
		ui(() -> {
			// The view is hidden before the assertion so it does not stay open if the check fails.
			missing.getSite().getPage().hideView(missing);
			return null;
		});
		assertTrue(missing.getClass().getName(), missing instanceof AtlasConsoleView);
	}
}
