/*
 * Lets the user view and change the JVM's -Xms and -Xmx values in an eclipse.ini file, then saves
 * them and can restart the workbench with the new values. createContent builds the path row and
 * two memory rows, then fills in the path text. Each change to that text makes loadIniSettings
 * parse the file and fill the rows. Each edit to a row then calls updateOkButtonState, which reads
 * the iniFile field that loadIniSettings sets. apply saves through SaveMemorySettings and, if the
 * user agrees, schedules a restart whose command line is rebuilt with the new values.
 */
package com.garravik.atlas.ui.dialogs;

import com.garravik.atlas.core.log.Log;
import com.garravik.atlas.core.util.EclipseUtil;
import com.garravik.atlas.ui.internal.l10n.Messages;
import com.garravik.atlas.ui.memory.MemoryChangeCheck;
import com.garravik.atlas.ui.memory.SaveMemorySettings;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * allows the user to update the memory settings (e.g., eclipse.ini) of Eclipse 
 *
 */
public class EclipseMemorySettingsDialog extends AbstractDialog {

	private static final String dialogTitle = Messages.Eclipse_Memory_Settings;

	/**
	 * System property names: buildRestartCommand reads the first three to rebuild the launch
	 * command, and apply writes the last two before asking the workbench to restart.
	 */
	private static final String vmProperty = "eclipse.vm";//$NON-NLS-1$
	private static final String vmArgsProperty = "eclipse.vmargs";//$NON-NLS-1$
	private static final String commandsProperty = "eclipse.commands";//$NON-NLS-1$
	private static final String exitCodeProperty = "eclipse.exitcode";//$NON-NLS-1$
	private static final String exitDataProperty = "eclipse.exitdata";//$NON-NLS-1$
	/**
	 * Tokens after this flag in eclipse.ini are JVM arguments; buildRestartCommand also writes it
	 * before the repeated JVM arguments.
	 */
	private static final String vmArgsFlag = "-vmargs";//$NON-NLS-1$
	private static final String newline = "\n";//$NON-NLS-1$

	private Text iniPathText;
	/**
	 * Set by loadIniSettings and reset to null when the path cannot be opened; updateOkButtonState
	 * refuses OK while it is null.
	 */
	private File iniFile;
	private MemorySettingRow minimumMemory;
	private MemorySettingRow maximumMemory;
	
	/**
	 * Creates a new Eclipse memory settings dialog
	 * @param shell
	 */
	public EclipseMemorySettingsDialog(Shell shell) {
		super(shell);
		// Adds SWT.RESIZE to the inherited style so the user can resize the dialog.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	@Override
	protected String getID() {
		return "com.garravik.atlas.ui.dialogs.EclipseMemorySettingsDialog";
	}
	
	@Override
	protected String getDefaultMessage() {
		return Messages.Update_the_memory_settings_for_the_Eclipse_JVM;
	}
	
	@Override
	protected Point getDefaultSize() {
		return new Point(500, 250);
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(dialogTitle);
	}
	
	@Override
	protected void createContent(Composite parent) {
		setTitle(dialogTitle);
		setMessage(getDefaultMessage());

		parent.setLayout(new GridLayout(1, true));
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));

		/* create the eclipse.ini location section */
		Composite iniLocationPanel = new Composite(parent, SWT.NONE);
		iniLocationPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout iniLocationPanelLayout = new GridLayout(3, false);
		iniLocationPanelLayout.marginHeight = 0;
		iniLocationPanelLayout.marginWidth = 0;
		iniLocationPanel.setLayout(iniLocationPanelLayout);
		createIniLocationRow(iniLocationPanel);

		createHorizontalSeparator(parent);

		/* create the memory setting section */
		Composite memoryPanel = new Composite(parent, SWT.NONE);
		memoryPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout memoryPanelLayout = new GridLayout(3, false);
		memoryPanelLayout.marginHeight = 0;
		memoryPanelLayout.marginWidth = 0;
		memoryPanel.setLayout(memoryPanelLayout);
		createMemoryRows(memoryPanel);
				
		// Must run after createMemoryRows, because setting the path text fires the modify
		// listener, and loadIniSettings then writes into minimumMemory and maximumMemory.
		initIniPath();
		
		Dialog.applyDialogFont(parent);
	}
	
	private void createIniLocationRow(Composite parent) {
		
		Label iniLocationLabel = new Label(parent, SWT.WRAP);
		iniLocationLabel.setText(Messages.Eclipse_ini_Location);
		iniLocationLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		iniPathText = new Text(parent, SWT.BORDER);
		GridData iniLocationLayoutData = new GridData();
		iniLocationLayoutData.grabExcessHorizontalSpace = true;
		iniLocationLayoutData.grabExcessVerticalSpace = false;
		iniLocationLayoutData.horizontalAlignment = SWT.FILL;
		iniPathText.setLayoutData(iniLocationLayoutData);

		final Button browseButton = new Button(parent, SWT.NONE);
		browseButton.setText(Messages.Browse);
		
		browseButton.addSelectionListener(new SelectionAdapter() {
			/**
			 * Event handler delegater helper for button widgetSelected.
			 * 
			 * @param event event
			 */
			public void widgetSelected(SelectionEvent event) {

				FileDialog dialog = new FileDialog(browseButton.getShell(), SWT.OPEN);
				
				//set filter path to eclipse.ini location
		    	File currentEclipseIni = new File(iniPathText.getText());
				// getParent() returns null for a path with no folder part, so toString() throws;
				// the catch leaves the dialog's default folder in place.
				try {
					dialog.setFilterPath(currentEclipseIni.getParent().toString());
				} catch(Exception e){
					//no usable parent folder, keep the dialog's default filter path
				}
				dialog.setText(Messages.Open);
				
				//prefilled in info
				dialog.setFileName("eclipse.ini");//$NON-NLS-1$
				dialog.setFilterExtensions(new String[] { "eclipse.ini" });//$NON-NLS-1$
				dialog.setFilterNames(new String[] { "Eclipse INI" });//$NON-NLS-1$
				String result = dialog.open();
				if (result != null) {
					// A chosen file whose name does not end in ".ini" is ignored, and the current
					// path stays unchanged.
					if (result.endsWith(".ini")) {//$NON-NLS-1$
						iniPathText.setText(result);
					}
				}
			}
		});
		
		// Each edit to the path, including each keystroke, rereads and reparses the file.
		iniPathText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				loadIniSettings();
			}
		});
	}
	
	private void createMemoryRows(Composite parent) {
		minimumMemory = createMemoryRow(parent, Messages.Minimum_Memory);
		maximumMemory = createMemoryRow(parent, Messages.Maximum_Memory);
	}
	
	private MemorySettingRow createMemoryRow(Composite parent, String label) {
		return new MemorySettingRow(parent, label);
	}

	private void loadIniSettings() {
		iniFile = null;

		/* Verify that file path exists */
		String path = iniPathText.getText();
		if (path == null) {
			return;
		}

		String minMem = "";//$NON-NLS-1$
		String maxMem = "";//$NON-NLS-1$
		boolean fileExists = false;

		Scanner in = null;
		try {
			iniFile = new File(path);
			in = new Scanner(iniFile);
			// A single whitespace character is the delimiter, so runs of spaces or line breaks
			// produce empty tokens, which the check below skips.
			in.useDelimiter("\\s");//$NON-NLS-1$
			// Only tokens after -vmargs are read as JVM options. A later -Xms or -Xmx overwrites
			// an earlier one, so "-vmargs -Xms256m -Xmx1g -Xmx2g" gives minMem "256m" and maxMem
			// "2g".
			boolean readingProgramArgs = false;
			while (in.hasNext()) {
				String part = in.next();
				if (part == null || part.isEmpty()) {
					continue;
				}

				if (readingProgramArgs) {
					// The length check skips a bare "-Xms" or "-Xmx" with no value.
					if (part.startsWith("-Xms") && part.length() > 4) {//$NON-NLS-1$
						minMem = part.substring(4);
					} else if (part.startsWith("-Xmx") && part.length() > 4) {//$NON-NLS-1$
						maxMem = part.substring(4);
					}
				} else if (vmArgsFlag.equalsIgnoreCase(part)) {
					readingProgramArgs = true;
				}
			}
			fileExists = true;
		} catch (IOException io) {
			// A missing or unreadable file raises FileNotFoundException, an IOException, so the
			// rows below are not refilled and keep their earlier values.
			iniFile = null;
		} finally {
			if (in != null) {
				in.close();
			}
		}


		// Runs first because it clears the warning. setValue then fires modify events that rerun
		// it, so the mismatch warning is set afterward and stays visible.
		updateOkButtonState();
		if (fileExists) {
			minimumMemory.setValue(minMem);
			maximumMemory.setValue(maxMem);

			if (!MemoryChangeCheck.argumentsMatch(minMem, maxMem)) {
				setWarningMessage(Messages.The_current_JVM_memory_settings_do_not_match);
			}
		}
	}
	
	private void initIniPath() {
		iniPathText.setText(getEclipseIniPath());
	}

	/**
	 * Returns a path to the running Eclipse's eclipse.ini file
	 * 
	 * @return
	 */
	public static String getEclipseIniPath() {
		// Resolves to eclipse.ini directly inside the install folder and returns its absolute
		// path, even if no such file exists.
		File eclipseInstallLocation = EclipseUtil
				.getEclipseInstallLocation();
		File eclipseIni = new File(eclipseInstallLocation, "eclipse.ini");//$NON-NLS-1$
		return eclipseIni.getAbsolutePath();
	}
	
	@Override
	protected boolean apply() {
		String iniPath = iniPathText.getText();
		String minimumMem = minimumMemory.getValue();
		String maximumMem = maximumMemory.getValue();
		
		
		// On failure the user is told, and false is returned without registering the values or
		// offering a restart.
		if (!SaveMemorySettings.saveMemorySettings(iniPath, minimumMem, maximumMem, false)) {
			MessageDialog.openInformation(getShell(), dialogTitle, Messages.Unable_to_save_to_eclipse_ini);
			return false;
		}
		
		/* Register the new memory settings for consistency checks. */
		MemoryChangeCheck.enableCheck(minimumMem, maximumMem);

		/* Prompt for restart */
		if (MessageDialog.openQuestion(getShell(), Messages.Restart_Workbench, Messages.The_workbench_must_be_restarted)) {
			// Deferred with asyncExec so that apply first returns true, and the restart runs in a
			// later event-loop pass.
			Display.getCurrent().asyncExec(new Runnable() {
				@Override
				public void run() {				
					String exitData = buildRestartCommand(minimumMem, maximumMem);
					Log.info("Restart command: " + exitData);//$NON-NLS-1$
					// The relaunch exit code and the rebuilt command are set before restart() so
					// that the workbench relaunches with the new arguments.
					System.setProperty(exitCodeProperty, Integer.toString(IApplication.EXIT_RELAUNCH));
					System.setProperty(exitDataProperty, exitData);
					PlatformUI.getWorkbench().restart();
				}
			});
		}

		
		return true;
	}
	
	/**
	 * One labelled row with a digits-only value field and a KB/MB/GB unit combo; it listens to
	 * both controls and revalidates the whole dialog on each change.
	 */
	private class MemorySettingRow implements ModifyListener {

		/**
		 * The order must match kbIndex, mbIndex and gbIndex, which getValue, getBytes and setValue
		 * use as combo selection indexes.
		 */
		private final String[] units = new String[] { "KB", "MB", "GB" };//$NON-NLS-1$
		private static final int kbIndex = 0;
		private static final int mbIndex = 1;
		private static final int gbIndex = 2;

		private final String label;

		private Label labelControl;
		private Text valueText;
		private Combo unitCombo;

		/**
		 * Group 1 takes the leading digits and group 2 the rest, for example "512m" gives "512"
		 * and "m". Both groups may be empty.
		 */
		private final Pattern valuePattern = Pattern.compile("([0-9]*)(.*)");//$NON-NLS-1$

		public MemorySettingRow(Composite parent, String label) {
			this.label = label;
			createControls(parent);
		}

		private void createControls(Composite parent) {

			GridLayout layout = new GridLayout(3, false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			parent.setLayout(layout);

			/* memory label */
			labelControl = new Label(parent, SWT.WRAP);
			labelControl.setText(label);
			GridData data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING, SWT.FILL, false, false);
			labelControl.setLayoutData(data);

			/* memory value text */
			valueText = new Text(parent, SWT.BORDER);
			GridData memoryValueLayoutData = new GridData();
			memoryValueLayoutData.grabExcessHorizontalSpace = true;
			memoryValueLayoutData.grabExcessVerticalSpace = false;
			memoryValueLayoutData.horizontalAlignment = SWT.FILL;
			valueText.setLayoutData(memoryValueLayoutData);

			/* memory combo box */
			unitCombo = new Combo(parent, SWT.READ_ONLY);
			unitCombo.setItems(units);
			GridData combData = new GridData(SWT.FILL, GridData.VERTICAL_ALIGN_BEGINNING, false, false);
			unitCombo.setLayoutData(combData);

			valueText.addVerifyListener(new VerifyListener() {

				@Override
				public void verifyText(VerifyEvent e) {
					// Editing keys pass through unchanged. Any other insertion is reduced to its
					// digits, so pasting "5a12" inserts "512".
					switch (e.keyCode) {
					case SWT.BS: // Backspace
					case SWT.DEL: // Delete
					case SWT.HOME: // Home
					case SWT.END: // End
					case SWT.ARROW_LEFT: // Left arrow
					case SWT.ARROW_RIGHT: // Right arrow
						return;
					}
					
					// Keep only the digits of the entered text
					e.text = e.text.replaceAll("[^0-9]+", ""); 
					return;
				}

			});
			
			valueText.addModifyListener(this);
			unitCombo.addModifyListener(this);
		}
		
		/**
		 * Valid only for a positive number that fits in a long. Empty text, "0" or an overflowing
		 * value all give false.
		 */
		public boolean isValid() {
			String text = valueText.getText();
			
			boolean result = false;
			try {
				result = Long.parseLong(text) > 0;
			} catch(Exception e){
				// do nothing
			}
			
			return result;
		}

		/**
		 * A suffix of K/KB selects KB and G/GB selects GB, ignoring case. Any other suffix,
		 * including "m" or none, selects MB, so "2g" shows 2 GB and "1024x" shows 1024 MB.
		 */
		public void setValue(String value) {
			// Try the standard JVM notation
			Matcher matcher = valuePattern.matcher(value);
			if (matcher.matches()) {
				String sValue = matcher.group(1);
				String unit = matcher.group(2);
				unitCombo.deselectAll();
				if ("K".equalsIgnoreCase(unit) || "KB".equalsIgnoreCase(unit)) {//$NON-NLS-1$ //$NON-NLS-2$
					unitCombo.select(kbIndex);
				} else if ("G".equalsIgnoreCase(unit) || "GB".equalsIgnoreCase(unit)) {//$NON-NLS-1$ //$NON-NLS-2$
					unitCombo.select(gbIndex);
				} else {
					unitCombo.select(mbIndex);
				}
				valueText.setText(sValue);
			} else {
				valueText.setText(value);
				unitCombo.deselectAll();
				unitCombo.select(mbIndex);
			}
		}
		
		/**
		 * Builds the JVM form as digits plus a lowercase suffix, for example 2 with GB gives "2g".
		 * With no selection (index -1) it falls to "m".
		 */
		public String getValue() {
			String unit;
			switch (unitCombo.getSelectionIndex()) {
			case kbIndex:
				unit = "k";
				break;
			case gbIndex:
				unit = "g";
				break;
			case mbIndex:
			default:
				unit = "m";
			}
			return valueText.getText() + unit;
		}
		
		/**
		 * Shifts by 10, 20 or 30 bits to multiply by 1024, 1024² or 1024³, so 2 GB gives
		 * 2147483648. With no selection the raw number is returned, and with unparsable text the
		 * result is 0. A shift that overflows wraps without an error.
		 */
		public long getBytes() {
			long result = 0L;

			try {
				result = Long.parseLong(valueText.getText());

				switch (unitCombo.getSelectionIndex()) {
				case kbIndex:
					result <<= 10;
					break;
				case mbIndex:
					result <<= 20;
					break;
				case gbIndex:
					result <<= 30;
					break;
				}
			} catch(Exception e){
				//do nothing
			}

			return result;
		}

		@Override
		public void modifyText(ModifyEvent e) {
			updateOkButtonState();
		}
	}
	
	/**
	 * Joins the vm path, vm args and commands properties, then -vmargs and the vm args again. It
	 * then replaces each -Xms or -Xmx token made of digits followed by letters. For example
	 * "-Xmx1024m" becomes "-Xmx2g", while "-Xmx1073741824" with no letter suffix is left as is.
	 */
	private String buildRestartCommand(String minimumMem, String maximumMem) {
		StringBuffer result = new StringBuffer(512);
		String exe = System.getProperty(vmProperty);
		if (exe != null) {
			result.append(exe);
			result.append(newline);
		}
		String vmArgs = System.getProperty(vmArgsProperty);
		if (vmArgs != null) {
			result.append(vmArgs);
		}
		String commands = System.getProperty(commandsProperty);
		if (commands != null) {
			result.append(commands);
		}
		if (vmArgs != null) {
			result.append(vmArgsFlag);
			result.append(newline);
			result.append(vmArgs);
		}
		return result.toString().replaceAll("-Xms[0-9]+[A-Za-z]+", "-Xms" + minimumMem).replaceAll( "-Xmx[0-9]+[A-Za-z]+", "-Xmx" + maximumMem);//$NON-NLS-2$
	}
	
	/**
	 * Internal helper to update the state of the OK button. The button is
	 * disabled if a problem occurs, and the status of the button is changed by
	 * calling setErrorMessage.
	 */
	private void updateOkButtonState() {

		// Both messages are cleared first, so only the first failing check is shown, in the order:
		// file, minimum, maximum, then their comparison.
		setWarningMessage(null);
		setErrorMessage(null);

		if (iniFile == null) {
			setErrorMessage(Messages.Eclipse_ini_does_not_exist);
			setOKButtonEnabled(false);
			return;
		}

		if (!minimumMemory.isValid()) {
			setErrorMessage(Messages.Minimum_value_is_not_valid);
			setOKButtonEnabled(false);
			return;
		}

		if (!maximumMemory.isValid()) {
			setErrorMessage(Messages.Maximum_value_is_not_valid);
			setOKButtonEnabled(false);
			return;
		}

		long minimum = minimumMemory.getBytes();
		long maximum = maximumMemory.getBytes();
		// Compares sizes in bytes so that units can differ: a minimum of 2 GB (2147483648) against
		// a maximum of 512 MB (536870912) is rejected.
		if (maximum < minimum) {
			setErrorMessage(Messages.Maximum_value_must_be_greater);
			setOKButtonEnabled(false);
			return;
		}

		setOKButtonEnabled(true);
	}
}
