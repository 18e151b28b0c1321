package com.garravik.atlas.ui.shell.views;

import com.garravik.atlas.core.indexing.IIndexStatusChangeListener;
import com.garravik.atlas.core.indexing.IndexStatus;
import com.garravik.atlas.core.indexing.IndexStatusUtil;
import com.garravik.atlas.ui.shell.Activator;
import com.garravik.atlas.ui.shell.FormattingUtil;
import com.garravik.atlas.ui.shell.PluginImporter;
import com.garravik.atlas.ui.shell.codeCompletion.IAtlasShellCodeSuggestor;
import com.garravik.atlas.ui.shell.commandHistory.AtlasShellHistoryProvider;
import com.garravik.atlas.ui.shell.commandHistory.IAtlasShellHistoryProvider;
import com.garravik.atlas.ui.shell.evaluator.AbstractAtlasCommandEvaluator;
import com.garravik.atlas.ui.shell.evaluator.AtlasShellCommandEvaluator;
import com.garravik.atlas.ui.shell.evaluator.CodeSegment;
import com.garravik.atlas.ui.shell.internal.l10n.Messages;
import com.garravik.atlas.ui.status.AtlasStatus;
import com.garravik.atlas.ui.status.AtlasStatusMessage;
import com.garravik.atlas.ui.status.AtlasStatusTracker;
import com.garravik.atlas.ui.status.IAtlasStatusChangeListener;
import com.garravik.atlas.ui.util.FontUtil;
import com.garravik.atlas.ui.util.FontZoomGestureUtil;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.Bundle;

/**
 * This class is responsible for building Atlas Shell/ Console View
 */
public class AtlasConsoleView extends ViewPart implements IAtlasStatusChangeListener {

	/** Initialized to the preferred font from FormattingUtil. */
	private Font font = FormattingUtil.getPreferredFont();
	
	/**
	 * These listeners are kept in fields so that the same instance can be unregistered later.
	 */
	private IPropertyChangeListener fontChangeByPreferencesListener = event -> setFont(FormattingUtil.getPreferredFont());
	
	private FontZoomGestureUtil.IFontZoomGestureListener fontChangeByGestureListener = size -> setFontSize(size);
	
	/** The main container. */
	private Composite parentContainer = null;
	
	/** The log display output window. */
	private ShellOutputWindow consoleOutput;

	/** The input label. */
	private Label inputLabel;

	/** The input command field. */
	private AtlasShellCommandField inputCmdField = null;

	/** The global key listener for shell. */
	// global listener that captures all keyboard event inputs and redirects
	// them to the input command field for universal user interaction
	final KeyListener globalKeyListenerForShell = new KeyListener() {
		public void keyReleased(KeyEvent e) {
		}

		public void keyPressed(KeyEvent e) {
			// Only plain keystrokes are redirected. A pressed modifier, or any key held with one,
			// is left alone so shortcuts still reach the widget that has focus.
			boolean isStateMask = (e.stateMask & SWT.MODIFIER_MASK) != 0 ? true : false;
			boolean isKeyCodeMask = ((e.keyCode & SWT.MODIFIER_MASK) != 0 ? true : false);
			if (!isStateMask && !isKeyCodeMask) {
				// When the field already has focus it receives the key itself, and appending here
				// as well would type the character twice.
				if (!inputCmdField.hasFocus()) {
					// redirect keystroke inputs
					// move to command field
					setFocus();
					// append inputs to command field and set the caret to last; keys without a
					// character, such as arrows and function keys, append nothing
					if (e.character != 0)
						inputCmdField.append(new Character(e.character).toString());
					// The caret goes to the end so that the next keystroke, now delivered to the
					// field directly, continues after the character just appended.
					inputCmdField.setCaretOffset(inputCmdField.getCharCount());
				}
			}
		}

	};

	/** The Clear History action. */
	private Action clearAction = null;

	/** The Restart Shell action. */
	private Action restartAction = null;

	/** The user selected export history action. */
	// Exporting history button
	private Action exportHistoryAction = null;

	/** The action that opens the settings dialog. */
	private Action importPluginAction = null;

	/** The Atlas shell command evaluator. */
	private AbstractAtlasCommandEvaluator cmdEvaluator = null;

	/** The history provider. */
	private IAtlasShellHistoryProvider historyProvider = null;

	/** The code suggestor. */
	private IAtlasShellCodeSuggestor codeSuggestor = null;

	/**
	 * The evaluator is paused only on the transition into MODIFYING and resumed only on the
	 * transition out of it. Repeated notices of the same status leave it untouched. This needs
	 * cmdEvaluator to be assigned.
	 */
	private IIndexStatusChangeListener indexStatusChangeListener = (oldStatus, newStatus) -> {
		if ((oldStatus != IndexStatus.MODIFYING) && (newStatus == IndexStatus.MODIFYING)) {
			// index started modifying, should PAUSE the evaluator
			cmdEvaluator.pauseEvaluator();
		} else if ((oldStatus == IndexStatus.MODIFYING) && (newStatus != IndexStatus.MODIFYING)) {
			// index stopped modifying, should RESUME the evaluator
			cmdEvaluator.resumeEvaluator();
		}
	};

	/** The utility for importing plugin API(s) */
	private PluginImporter pluginImportUtil = null;
	
	/** The shell's context, null for default context */
	private String shellContext = null;

	/**
	 * Gets the console output.
	 * 
	 * @return the console output
	 */
	ShellOutputWindow getConsoleOutput() {
		return this.consoleOutput;
	}

	/**
	 * Gets the input command field.
	 * 
	 * @return the input command field
	 */
	AtlasShellCommandField getInputCmdField() {
		return this.inputCmdField;
	}

	/**
	 * Gets the plugin importer utility.
	 * 
	 * @return the plugin importer utility
	 */
	public PluginImporter getPluginImportUtil() {
		return pluginImportUtil;
	}
	
	public String getShellContext() {
		return shellContext;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setFocus() {
		inputCmdField.setFocus();
	}
	
	public void setFont(Font font) {
		consoleOutput.setFont(font);
		this.parentContainer.setFont(font);
		setFontWithPreferedSize(inputLabel, font);
		setFontWithPreferedSize(inputCmdField, font);
		refreshView();
		// The field is updated last, so setFontSize always derives the next size from the font
		// most recently applied.
		this.font = font;
	}

	public void setFontSize(int size) {
		// The first FontData of the current font supplies family and style, and only its height is
		// replaced before a new Font is built.
		FontData currentFont = font.getFontData()[0];
		currentFont.setHeight(size);
		// The replaced font is disposed unless it is the theme's preferred font, which the
		// registry owns.
		Font oldFont = font;
		setFont(new Font(Display.getCurrent(),  currentFont));
		if (oldFont != FormattingUtil.getPreferredFont()) {
			oldFont.dispose();
		}
	}
	
	public Font getFont() {
		return this.font;
	}
	
	private void setFontWithPreferedSize(Control control, Font font) {
		FontData newFont = font.getFontData()[0];		
		// The label and input field take the family and style of the given font but keep the
		// preferred height. Only the output area follows zoom: at a preferred height of 10,
		// zooming to 16 gives 16pt output and a 10pt input.
		newFont.setHeight(FormattingUtil.getPreferredFont().getFontData()[0].getHeight());
		// The replaced font is disposed unless it is the view's font, set in createPartControl.
		Font oldFont = control.getFont();
		control.setFont(new Font(Display.getCurrent(), newFont));
		if (oldFont != this.font) {
			oldFont.dispose();
		}
	}

	/**
	 * Initializes and creates the view's components.
	 */
	@Override
	public void createPartControl(Composite parent) {
		// Registering the AtlasConsoleView as a listener for Atlas Status change; the Index Status
		// listener is registered once the evaluator is started
		AtlasStatusTracker.addAtlasStatusChangeListener(this);
		
		// This is null for the default view. It selects the plugin import context and the tab
		// title.
		shellContext = this.getViewSite().getSecondaryId();
		pluginImportUtil = new PluginImporter(shellContext);
		
		// Initialize the evaluator worker thread
		cmdEvaluator = new AtlasShellCommandEvaluator(this);
		cmdEvaluator.startEvaluator();
		IndexStatusUtil.addIndexStatusChangeListener(indexStatusChangeListener);

		// Initialize history provider
		historyProvider = new AtlasShellHistoryProvider();

		FormattingUtil.intialize(parent.getDisplay());
		GridLayout parentLayout = new GridLayout();
		parentLayout.numColumns = 1;
		FormattingUtil.initializeMarginsToZero(parentLayout);
		parent.setLayout(parentLayout);


		// the console
		parentContainer = new Composite(parent, SWT.NONE);

		// There are three columns: the input label, the input field and the logo. The output area
		// spans all three.
		GridLayout containerLayout = new GridLayout(3, false);
		parentContainer.setLayout(containerLayout);
		parentContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Composite outputContainer = new Composite(parentContainer, SWT.BORDER);
		outputContainer.setLayout(parentLayout);
		outputContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

		consoleOutput = new ShellOutputWindow(outputContainer, SWT.NONE, this);
		consoleOutput.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		consoleOutput.setLayout(parentLayout);

		inputLabel = new Label(parentContainer, SWT.NONE);
		inputLabel.setText(FormattingUtil.EVALUATE_LABEL);
		inputLabel.setFont(font);

		inputCmdField = new AtlasShellCommandField(parentContainer, SWT.SINGLE | SWT.BORDER, this);
		// The field submits commands to this evaluator, which is created and started earlier in
		// this method.
		inputCmdField.setCodeEvaluator(cmdEvaluator);
		inputCmdField.setHistoryProvider(historyProvider);
		// should have its own def bg color
		inputCmdField.setBackground(FormattingUtil.INSTANCE().getColWhite());
		inputCmdField.setFont(font);
		inputCmdField.setMargins(0, 2, 0, 2);

		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		inputCmdField.setLayoutData(gridData);

		FontUtil.addFontPropertyChangeListener(this.fontChangeByPreferencesListener);

		addLogo(parentContainer);

		// Set tab name
		if (shellContext == null) {
			setPartName(FormattingUtil.ATLAS_SHELL_TITLE);
		} else {
			setPartName(FormattingUtil.ATLAS_SHELL_TITLE + " (" + shellContext + ")");
		}

		// initialize the actions/ buttons
		restartAction = new Action(FormattingUtil.RESTART_SHELL_TITLE) {
			public void run() {
				// Perform evaluation of :restart command
				inputCmdField.evaluate(FormattingUtil.SPL_CMD_RESTART);
			}
		};
		restartAction.setImageDescriptor(getIcon(FormattingUtil.TERM_RELAUNCH_ICON_FILE_NAME));

		clearAction = new Action(FormattingUtil.CLEAR_HISTORY_TITLE) {
			public void run() {
				// Perform evaluation of :clear command
				inputCmdField.evaluate(FormattingUtil.SPL_CMD_CLEAR);
			}
		};
		clearAction.setImageDescriptor(getIcon(FormattingUtil.CLEAR_ICON_FILE_NAME));

		exportHistoryAction = new Action(FormattingUtil.EXPORT_HISTORY_TITLE) {
			public void run() {
				exportHistory(parentContainer);
			}
		};
		exportHistoryAction.setImageDescriptor(getIcon(FormattingUtil.EXPORT_HISTORY_ICON_FILE_NAME));

		importPluginAction = new Action(FormattingUtil.SETTINGS_DIALOG_TITLE) {
			public void run() {
				openSettingsWindow(parentContainer);
			}
		};
		importPluginAction.setImageDescriptor(getIcon(FormattingUtil.SETTINGS_ICON_FILE_NAME));

		IToolBarManager tbM = getViewSite().getActionBars().getToolBarManager();
		tbM.add(restartAction);
		tbM.add(clearAction);
		tbM.add(exportHistoryAction);
		tbM.add(importPluginAction);

		// pack the view
		parent.pack();
		// This must run after every child, including the logo, exists. Widgets added to the
		// container later do not receive the key listener.
		addGlobalKeyListenerRec(parentContainer);
		 
		// Restore history from a previous session
		Job historyRestoreJob = new Job(Messages.Load_History) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				historyProvider.loadHistory();
				return Status.OK_STATUS;

			}
		};

		// History is loaded off the UI thread. It is saved again in dispose.
		historyRestoreJob.schedule();
		
		// Try evaluating the current Atlas Status determined by AtlasStatusTracker and notify listeners of the new status
		AtlasStatusTracker.pushStatusMessage(this);
	}

	// this utility function adds the KeyListener to all widgets and
	// composites for Key Inputs
	// for shell's InputBox to steal focus
	/**
	 * Adds the global key listener to entire ConsoleView recursively.
	 * 
	 * @param comp
	 *            the Composite
	 */
	public void addGlobalKeyListenerRec(Composite comp) {
		// Leave InputCmdField out for normal inputs
		if (comp == null || comp == inputCmdField)
			return;

		comp.addKeyListener(globalKeyListenerForShell);
		Control children[] = comp.getChildren();

		int length = children.length;
		for (int i = 0; i < length; i++) {
			Control child = children[i];
			if (child instanceof Composite) {
				addGlobalKeyListenerRec((Composite) child);
			} else if (!(child == inputCmdField)) {
				child.addKeyListener(globalKeyListenerForShell);
			}
		}
	}

	/**
	 * Gets the Atlas shell command evaluator.
	 * 
	 * @return the command evaluator
	 */
	AbstractAtlasCommandEvaluator getCmdEvaluator() {
		return this.cmdEvaluator;
	}

	/**
	 * Gets the history provider.
	 * 
	 * @return the history provider
	 */
	IAtlasShellHistoryProvider getHistoryProvider() {
		return this.historyProvider;
	}

	/**
	 * Gets the code suggestor.
	 * 
	 * @return the code suggestor
	 */
	IAtlasShellCodeSuggestor getCodeSuggestor() {
		return this.codeSuggestor;
	}
	
	void hookFontChangeByZoomGestureListener(Control control) {
		FontZoomGestureUtil.hookFontZoomGestureListener(control, this.fontChangeByGestureListener);
	}

	/**
	 * Restarts the shell's command evaluator without closing the Eclipse session.
	 */
	public boolean restart() {
		// Obsolete commands are marked on the UI thread and under the consoleOutput monitor, the
		// same lock taken by updateCodeExecution and updateCodeEvaluation. Meanwhile the evaluator
		// is restarted on the calling thread.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// mark all current commands as obsolete
				synchronized (consoleOutput) {
					consoleOutput.markObsoleteCommands(true);
					consoleOutput.scrollToBottom();
				}
			}
		});
		// Shut down and restart the evaluator
		cmdEvaluator.shutdown();
		cmdEvaluator.restart();
		// This always reports true. The restart itself proceeds without waiting for the output
		// update.
		return true;
	}

	/**
	 * Loads an icon from the plugin's icons folder.
	 * 
	 * @param fileName
	 *            the file name
	 * @return the icon as an ImageDescriptor
	 */
	private ImageDescriptor getIcon(String fileName) {

		Bundle bundle = Platform.getBundle(Activator.PLUGIN_ID);
		URL url = FileLocator.find(bundle, new Path(FormattingUtil.ICONS_FOLDER_NAME + File.separator + fileName), null);
		return ImageDescriptor.createFromURL(url);
	}

	/**
	 * Adds the logo.
	 * 
	 * @param comp
	 *            the Composite
	 */
	private void addLogo(Composite comp) {
		// The label is created even when no image is found, so the third grid column stays
		// occupied and the input row keeps its layout.
		Label imgLabelLeft = new Label(comp, SWT.NONE);
		ImageDescriptor img = Activator.getImageDescriptor(FormattingUtil.ICONS_FOLDER_NAME + File.separator + FormattingUtil.ATLAS_LOGO_FILE_NAME);

		if (img != null) {
			Image image = img.createImage();
			imgLabelLeft.setImage(image);
			imgLabelLeft.addDisposeListener(e -> image.dispose());
		}
	}

	/**
	 * Export history action button.
	 * 
	 * @param comp
	 *            the comp
	 */
	private void exportHistory(Composite comp) {
		String title = FormattingUtil.EXPORT_HISTORY_TITLE;
		if (historyProvider == null || historyProvider.getCommandHistory() == null
				|| historyProvider.getCommandHistory().isEmpty()) {
			MessageBox historyStatus = new MessageBox(comp.getShell(), SWT.ICON_INFORMATION | SWT.OK);
			historyStatus.setText(title);
			historyStatus.setMessage(FormattingUtil.NO_HISTORY_NOTIFICATION_MSG);
			historyStatus.open();
		} else {
			// select a location to store history
			FileDialog dialog = new FileDialog(comp.getShell(), SWT.SAVE);
			dialog.setText(title);
			// restrict to the provider's supported file extensions
			dialog.setFilterExtensions(historyProvider.getSupportedFileExtensions());
			dialog.setFilterPath(System.getProperty("user.home"));

			// select a file
			File file;
			// keep prompting the user until a new file is selected, overwriting
			// is confirmed or cancel is selected
			while (true) {
				// A null or empty path means the dialog was cancelled, and nothing is exported.
				String path = dialog.open();
				if (path == null || path.isEmpty())
					return;
				file = new File(path);
				if (!file.exists()) {
					break;
				} else {
					MessageBox messageBox = new MessageBox(comp.getShell(),
							SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
					messageBox.setText(FormattingUtil.OVERWRITE_MSG_TITLE);
					messageBox.setMessage(FormattingUtil.OVERWRITE_MSG);
					int choice = messageBox.open();
					// "No" reopens the file dialog, "Cancel" abandons the export, and "Yes"
					// overwrites the existing file.
					if (choice == SWT.NO)
						continue;
					else if (choice == SWT.CANCEL)
						return; // user aborted operation
					else
						break;
				}
			}

			historyProvider.saveHistory(file.getAbsolutePath());
		}
	}

	/**
	 * Opens the Settings window.
	 * 
	 * @param comp
	 *            the Composite
	 */
	private void openSettingsWindow(Composite comp) {
		Shell shell = comp.getShell();
		SettingsDialog settingsDialog = new SettingsDialog(shell, this);
		settingsDialog.open();
	}

	/**
	 * Dispose and perform clean up.
	 */
	@Override
	public void dispose() {

		// The history is saved both in a background job and directly. The direct save finishes
		// before dispose returns.
		Job historyBackupJob = new Job(Messages.Save_History) {
			// backup the history
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				historyProvider.saveHistory();
				return Status.OK_STATUS;
			}
		};
		historyBackupJob.schedule();

		// also save the history directly
		historyProvider.saveHistory();

		// Listeners are removed before the evaluator shuts down, so an index status change no
		// longer pauses or resumes a stopped evaluator.
		AtlasStatusTracker.removeAtlasStatusChangeListener(this);
		IndexStatusUtil.removeIndexStatusChangeListener(indexStatusChangeListener);

		cmdEvaluator.shutdown();
		
		// The same listener instance registered in createPartControl has to be passed here for the
		// removal to match.
		FontUtil.removeFontPropertyChangeListener(this.fontChangeByPreferencesListener);

		super.dispose();
	}

	/**
	 * Clears the output log.
	 * 
	 * @param startSegmentIndex - the number of the clearing command; the output window shows the later ones again
	 */
	public void clearConsole(int startSegmentIndex) {
		consoleOutput.clear(startSegmentIndex);
		// The whole shell is laid out again because clearing can change the size of the output
		// area.
		parentContainer.getShell().layout(true, true);
	}

	/**
	 * Update code evaluation.
	 * 
	 * @param codeSegment
	 *            the code segment
	 */
	// The completion notification is executed in the UI thread using an
	// async call
	public void updateCodeEvaluation(final CodeSegment codeSegment) {
		// :restart and :clear produce no completion entry in the output.
		if (!FormattingUtil.SPL_CMD_RESTART.equals(codeSegment.getCommand())
				&& !FormattingUtil.SPL_CMD_CLEAR.equals(codeSegment.getCommand())) {
			// The evaluator thread waits on a special command until it is woken here. Skipping
			// this call would leave that thread blocked.
			if (codeSegment.isSpecialCommand()) {
				// wake up the evaluator thread waiting on the special command
				cmdEvaluator.wakeUpEvalThread();
			}
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					synchronized (consoleOutput) {
						consoleOutput.notifyCommandCompletion(codeSegment);
					}
				}
			});
		}
	}

	/**
	 * Update code execution.
	 * 
	 * @param command
	 *            the command
	 * @return the code segment
	 */
	public CodeSegment updateCodeExecution(final String command) {
		// Unlike completion, execution is reported synchronously on the calling thread, under the
		// consoleOutput lock.
		CodeSegment codeSegment = new CodeSegment(command);
		synchronized (consoleOutput) {
			consoleOutput.notifyCommandExecution(codeSegment);
		}
		return codeSegment;
	}

	/**
	 * Request special cmd execution.
	 * 
	 * @param codeSegment
	 *            the code segment
	 */
	public void requestSplCmdExecution(final CodeSegment codeSegment) {
		inputCmdField.notifySpecialCommand(codeSegment);
	}

	/**
	 * When this is called the corresponding messages is shown in the console
	 * View with actions if any to notify the user of the views status
	 */
	@Override
	public void acceptStatusMessage(AtlasStatusMessage atlasStatusMessage) {
		// Getting status and corresponding messages from AtlasStatusTracker
		AtlasStatus atlasStatus = atlasStatusMessage.getAtlasStatus();
		String message = atlasStatusMessage.getMessage();
		SelectionListener selectionListener = atlasStatusMessage.getSelectionListener();

		// Get eclipse display and perform asynchronous execution of instructions
		final Display display = Display.getDefault();
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
			
				// Disposed check 
				if (inputCmdField == null || inputCmdField.isDisposed()) {
					return;
				}
				
				boolean setMessage = true;
				boolean success = true;
				
				switch (atlasStatus) {
					case INDEX_ERROR:
					// Index errors and modification only disable input. Pausing during
					// modification is left to indexStatusChangeListener.
					case INDEX_MODIFYING:
						success = false;
						break;
					case INDEX_READY:
						// A ready index shows its message only when the selection is indexed.
						// Otherwise the status text is cleared with an empty string.
						setMessage = AtlasStatusTracker.isSelectionIndexed();
						break;
					case LICENSE_EXPIRED:
					case LICENSE_NEED_UPGRADE:
					case LICENSE_NOT_ENTERED:
					case LICENSE_NOT_VALID:
						// License problems both pause the evaluator and disable input. refreshView
						// resumes the evaluator once verifyLicenseStatus passes.
						cmdEvaluator.pauseEvaluator();
						success = false;
						break;
					default:
						break;
				}
				
				if (success) {
					inputCmdField.setEnabled(true);
					// should have it's own default bg color
					inputCmdField.setBackground(FormattingUtil.INSTANCE().getColWhite());
				} else {
					inputCmdField.setEnabled(false);
					inputCmdField.setBackground(FormattingUtil.INSTANCE().getColDisabledTextField());
				}
				
				// Disposed check
				if (parentContainer == null || parentContainer.isDisposed()) {
					return;
				}
				
				// When setMessage is false, the selection listener is still passed along with the
				// empty text.
				consoleOutput.showStatusMessage(setMessage ? message : "", selectionListener);
			}
		});
	}

	/**
	 * Gets the shell/ console plugin name.
	 * 
	 * @return the plugin name
	 */
	@Override
	public String getPluginName() {
		return FormattingUtil.ATLAS_SHELL_TITLE;
	}

	/**
	 * Re-lays out the shell/ console View and re-enables the input if
	 * AtlasStatusTracker's license check passes.
	 */
	@Override
	public void refreshView() {
		final Display display = Display.getDefault();
		display.asyncExec(new Runnable() {
			@Override
			public void run() {

				// Disposed check
				if (parentContainer == null || parentContainer.isDisposed()) {
					return;
				}

				// Layout runs on the UI thread because refreshView is also reached from setFont,
				// after fonts change.
				parentContainer.layout(true, true);
				// check if we can unfreeze the shell's input
				boolean isUnfrozen = AtlasStatusTracker.verifyLicenseStatus(AtlasConsoleView.this);
				if (isUnfrozen) {
					unFreeze();
				}
			}
		});
	}

	private void unFreeze() {
		// Resuming is guarded so that a running evaluator is not resumed again.
		if (cmdEvaluator.isPaused()) {
			cmdEvaluator.resumeEvaluator();
		}
		inputCmdField.setEnabled(true);
		// should have it's own default bg color
		inputCmdField.setBackground(FormattingUtil.INSTANCE().getColWhite());
	}
	
	public void showMessage(String message, boolean error) {
		consoleOutput.showMessage(message, error);
	}
	
	public void addToHistoryField(final String text) {
		final Display display = Display.getDefault();
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				consoleOutput.addToHistoryField(text);
			}
		});
	}
	
}
