/*
 * Drives the memory, project-map and mapping-filter dialogs as a user would, and checks what they
 * store and what they show when reopened. Widgets are reached by reflective field reads (get) or
 * by button label (button). Each dialog is opened without blocking through ui; the test then types
 * into fields, fires selections and presses OK or Save. Where a dialog answers in the background,
 * the test polls with waitFor or listens to the platform log. Projects made by project stay in the
 * workspace for later tests.
 */
package com.garravik.atlas.tests.dialogs;

import static com.garravik.atlas.tests.shell.ShellViewTest.ui;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garravik.atlas.core.index.ProjectPropertiesUtil;
import com.garravik.atlas.core.index.filter.IndexFilterService;
import com.garravik.atlas.core.licensing.AtlasLicenseException;
import com.garravik.atlas.ui.dialogs.EclipseMemorySettingsDialog;
import com.garravik.atlas.ui.dialogs.ManageIndexingSettingsDialog;
import com.garravik.atlas.ui.dialogs.MappingFiltersDialog;
import com.garravik.atlas.ui.internal.l10n.Messages;
import com.garravik.atlas.ui.memory.LoadPreMemortSettings;
import com.garravik.atlas.ui.memory.SaveMemorySettings;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** Save and error path of the Eclipse Memory Settings, Project Map Settings and Mapping Filters dialogs. */
public class SettingsDialogsTest {
	private final Display display = Display.getDefault();

	@SuppressWarnings("unchecked")
	private static <T> T get(Object o, String name) throws Exception {
		// Walks from the runtime class up through its superclasses until one declares the field;
		// if none does, c becomes null after Object and getDeclaredField throws
		// NullPointerException.
		for (Class<?> c = o.getClass();; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
	}

	private static void okPressed(Dialog d) throws Exception {
		// Looked up on Dialog but invoked on d, so the dialog's own okPressed override runs, as if
		// OK were pressed.
		Method m = Dialog.class.getDeclaredMethod("okPressed");
		m.setAccessible(true);
		m.invoke(d);
	}

	/**
	 * Searches the widget tree depth-first and returns the first Button whose text equals text
	 * exactly, or null when none does.
	 */
	public static Button button(Composite parent, String text) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && text.equals(((Button) c).getText())) {
				return (Button) c;
			}
			Button b = c instanceof Composite ? button((Composite) c, text) : null;
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	private static void press(Button b) {
		// Only notifies the Selection listeners; a check box's selection state is not changed, so
		// callers set it first where it matters.
		b.notifyListeners(SWT.Selection, new Event());
	}

	private <T extends Dialog> T open(T d) throws Exception {
		return ui(() -> {
			// With blocking off, open returns once the shell is shown instead of running its own
			// event loop, so the test keeps control.
			d.setBlockOnOpen(false);
			d.open();
			return d;
		});
	}

	private static Shell workbenchShell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/** Closes the shell titled title once it shows up (a question answered "No"). */
	private void closeWhenOpen(String title, int tries) {
		// Checks 200 ms later and, while no shell has the title, schedules another check, so tries
		// 20 allows 21 checks over about 4 seconds; timerExec has to be called on the UI thread.
		display.timerExec(200, () -> {
			for (Shell s : display.getShells()) {
				if (title.equals(s.getText())) {
					s.close();
					return;
				}
			}
			if (tries > 0) {
				closeWhenOpen(title, tries - 1);
			}
		});
	}

	/**
	 * Polls up to 100 times at 100 ms, about 10 seconds, then asserts, so a condition that never
	 * holds fails instead of hanging.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(done.call());
	}

	private String ini() throws Exception {
		File ini = File.createTempFile("eclipse", ".ini");
		// A minimal eclipse.ini whose vmargs give 256 MB start memory and 2048 MB maximum memory,
		// which the tests read back.
		Files.write(ini.toPath(), Arrays.asList("-startup", "plugins/launcher.jar", "-vmargs", "-Xms256m", "-Xmx2048m"));
		return ini.getPath();
	}

	@Test
	public void memorySettingsSaveAndShowAgain() throws Exception {
		String ini = ini();
		EclipseMemorySettingsDialog d = open(ui(() -> new EclipseMemorySettingsDialog(workbenchShell())));
		ui(() -> {
			((Text) get(d, "iniPathText")).setText(ini);
			Object max = get(d, "maximumMemory");
			// 2048 is read from -Xmx2048m in the temporary ini.
			assertEquals("2048", ((Text) get(max, "valueText")).getText());
			((Combo) get(max, "unitCombo")).select(2);
			((Text) get(max, "valueText")).setText("3");
			// Scheduled before okPressed because the restart question is modal: okPressed waits in
			// that question's event loop, where the timer fires and closes it.
			closeWhenOpen(Messages.Restart_Workbench, 20);
			okPressed(d);
			return null;
		});
		assertEquals(Dialog.OK, d.getReturnCode());
		// Unit index 2 with value 3 is saved as 3g, while the untouched minimum stays 256m.
		assertArrayEquals(new String[] { "256m", "3g" }, LoadPreMemortSettings.getPreMemorySettings(ini));
		EclipseMemorySettingsDialog again = open(ui(() -> new EclipseMemorySettingsDialog(workbenchShell())));
		ui(() -> {
			((Text) get(again, "iniPathText")).setText(ini);
			Object max = get(again, "maximumMemory");
			// Reopening on the same ini shows 3 and GB, so 3g is read back as a value and a unit.
			assertEquals("3", ((Text) get(max, "valueText")).getText());
			assertEquals("GB", ((Combo) get(max, "unitCombo")).getText());
			return again.close();
		});
	}

	@Test
	public void memorySettingsRejectBadValues() throws Exception {
		String ini = ini();
		EclipseMemorySettingsDialog d = open(ui(() -> new EclipseMemorySettingsDialog(workbenchShell())));
		ui(() -> {
			Text path = get(d, "iniPathText");
			Button ok = button(d.getShell(), IDialogConstants.OK_LABEL);
			// A missing path must show the error and disable OK; the real path enables OK again.
			path.setText(ini + ".missing");
			assertEquals(Messages.Eclipse_ini_does_not_exist, d.getErrorMessage());
			assertFalse(ok.isEnabled());
			path.setText(ini);
			assertTrue(ok.isEnabled());
			((Text) get(get(d, "minimumMemory"), "valueText")).setText("4096");
			// The minimum of 4096 set above exceeds the 2048 maximum; an empty minimum is then
			// refused as not valid.
			assertEquals(Messages.Maximum_value_must_be_greater, d.getErrorMessage());
			((Text) get(get(d, "minimumMemory"), "valueText")).setText("");
			assertEquals(Messages.Minimum_value_is_not_valid, d.getErrorMessage());
			assertFalse(ok.isEnabled());
			return d.close();
		});
		// Saving to a file that does not exist reports false.
		assertFalse(SaveMemorySettings.saveMemorySettings(ini + ".missing", "40m", "4g", false));
	}

	private IProject project(String name) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// Created only when absent, with the Java nature; projects stay in the workspace and are
		// reused across tests.
		if (!p.exists()) {
			IProjectDescription desc = ResourcesPlugin.getWorkspace().newProjectDescription(name);
			desc.setNatureIds(new String[] { "org.eclipse.jdt.core.javanature" });
			p.create(desc, null);
			p.open(null);
		}
		return p;
	}

	@Test
	public void projectMapSaveAndShowAgain() throws Exception {
		IProject a = project("mapA"), b = project("mapB");
		// Both projects start unmapped, so the dialog lists them on the unmapped side.
		ProjectPropertiesUtil.setIndexingEnabledAndDisabled(Arrays.asList(), Arrays.asList(a, b), true);
		ManageIndexingSettingsDialog d = open(ui(() -> new ManageIndexingSettingsDialog(workbenchShell())));
		ui(() -> {
			assertTrue(((Set<?>) get(d, "unmappedProjects")).containsAll(Arrays.asList(a, b)));
			((org.eclipse.jface.viewers.Viewer) get(d, "unmappedViewer")).setSelection(new StructuredSelection(a));
			// Moves the selected project a to the mapped side; Save then stores the change.
			press(button(d.getShell(), Messages.Add_arrow));
			press(button(d.getShell(), Messages.Save));
			return null;
		});
		// The save completes in the background, so the test polls until a is enabled; b, never
		// moved, stays disabled.
		waitFor(() -> ProjectPropertiesUtil.isIndexingEnabled(a));
		assertFalse(ProjectPropertiesUtil.isIndexingEnabled(b));
		List<IStatus> logged = new ArrayList<>();
		// Collects error statuses logged while a second dialog opens and closes.
		ILogListener listener = (status, plugin) -> {
			if (status.getSeverity() == IStatus.ERROR)
				logged.add(status);
		};
		Platform.addLogListener(listener);
		ui(() -> {
			ManageIndexingSettingsDialog again = open(new ManageIndexingSettingsDialog(workbenchShell()));
			assertTrue(((Set<?>) get(again, "mappedProjects")).contains(a));
			assertTrue(((Set<?>) get(again, "unmappedProjects")).contains(b));
			// closed after its memory estimates are made, before it hears of them
			for (Job j : Job.getJobManager().find(null))
				if ("Estimating mapping memory".equals(j.getName()))
					j.join();
			Thread.sleep(500);
			return again.close();
		});
		// A round trip through ui lets UI work already queued run while the listener still
		// records, so a late error is caught.
		ui(() -> null);
		Platform.removeLogListener(listener);
		// Closing the dialog while the estimates run must log no error.
		assertEquals(Arrays.asList(), logged);
	}

	@Test
	public void projectMapReMapIsRefused() throws Exception {
		project("mapA");
		Throwable[] logged = new Throwable[1];
		ILogListener listener = (status, plugin) -> {
			// Only a logged licensing exception counts as the refusal.
			if (status.getException() instanceof AtlasLicenseException) {
				logged[0] = status.getException();
			}
		};
		Platform.addLogListener(listener);
		try {
			ManageIndexingSettingsDialog d = open(ui(() -> new ManageIndexingSettingsDialog(workbenchShell())));
			ui(() -> {
				press(button(d.getShell(), Messages.Save_and_Re_Map));
				return null;
			});
			waitFor(() -> logged[0] != null);
			Thread.sleep(1000);
		} finally {
			Platform.removeLogListener(listener);
			// Closes every shell except the workbench's, so windows left by the refused re-map do
			// not reach later tests.
			ui(() -> {
				for (Shell s : display.getShells()) {
					if (s != workbenchShell()) {
						s.close();
					}
				}
				return null;
			});
		}
	}

	/** @return the unsupported-project warning of a Project Map Settings dialog, or null when it shows none */
	private String mapWarning() throws Exception {
		ManageIndexingSettingsDialog d = open(ui(() -> new ManageIndexingSettingsDialog(workbenchShell())));
		return ui(() -> {
			Label warning = get(d, "warningLabel");
			// A dialog without the label (warningLabel null) gives null.
			String text = warning == null ? null : warning.getText();
			d.close();
			return text;
		});
	}

	@Test
	public void projectMapWarnsOnlyAboutOtherProjects() throws Exception {
		project("mapA");
		// mapA has the Java nature and draws no warning.
		assertNull(mapWarning());
		IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject("mapPlain");
		// Created without a description, so the project has no nature; the warning then counts one
		// other project.
		plain.create(null);
		plain.open(null);
		try {
			assertEquals(MessageFormat.format(Messages.Unsupported_project_other_single, 1), mapWarning());
		} finally {
			// Deleted in finally, so the extra project cannot change the warning that later tests
			// see.
			plain.delete(true, null);
		}
	}

	@Test
	public void mappingFiltersSaveAndShowAgain() throws Exception {
		MappingFiltersDialog d = open(ui(() -> new MappingFiltersDialog(workbenchShell())));
		ui(() -> {
			((Text) get(d, "patternText")).setText("com.example.*");
			// get infers Button here; pressing it puts the typed pattern on the exclude list.
			press(get(d, "addExcludeButton"));
			((Button) get(d, "useExcludeButton")).setSelection(true);
			((Button) get(d, "caseSensitiveButton")).setSelection(true);
			// The check boxes were set without events, and the assertions below show that their
			// state still reaches the filter service through Save.
			press(button(d.getShell(), Messages.Save));
			return null;
		});
		assertEquals(Dialog.OK, d.getReturnCode());
		assertTrue(IndexFilterService.getInstance().isUsingEx());
		assertEquals("com.example.*", IndexFilterService.getInstance().getExFilters().get(0).getDisplayText());
		MappingFiltersDialog again = open(ui(() -> new MappingFiltersDialog(workbenchShell())));
		ui(() -> {
			// startsWith leaves the rest of the list item unchecked.
			assertTrue(((org.eclipse.jface.viewers.ListViewer) get(again, "excludeViewer")).getList().getItem(0)
					.startsWith("com.example.*"));
			assertTrue(((Button) get(again, "useExcludeButton")).getSelection());
			assertTrue(((Button) get(again, "caseSensitiveButton")).getSelection());
			return again.close();
		});
	}

	@Test
	public void mappingFiltersRejectBadRegex() throws Exception {
		MappingFiltersDialog d = open(ui(() -> new MappingFiltersDialog(workbenchShell())));
		ui(() -> {
			Button regex = get(d, "regExButton");
			// The selection is set before press because press only fires the listeners.
			regex.setSelection(true);
			press(regex);
			((Text) get(d, "patternText")).setText("(abc");
			// (abc lacks its closing parenthesis, so the message starts with the regex error's
			// description and adding stays disabled until a pattern such as abc.* compiles.
			assertTrue(((Label) get(d, "messageLabel")).getText().startsWith("Unclosed group"));
			assertFalse(((Button) get(d, "addExcludeButton")).isEnabled());
			((Text) get(d, "patternText")).setText("abc.*");
			assertTrue(((Button) get(d, "addExcludeButton")).isEnabled());
			return d.close();
		});
	}
}
