package com.garravik.atlas.ui.shell.evaluator;

import com.garravik.atlas.core.log.Log;
import com.garravik.atlas.ui.shell.Activator;
import com.garravik.atlas.ui.shell.FormattingUtil;
import com.garravik.atlas.ui.shell.views.AtlasConsoleView;
import com.garravik.atlas.ui.status.AtlasStatusTracker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.Queue;
import java.util.Scanner;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * Represents the Atlas Command Evaluator.
 * 
 * <br />
 * The evaluator maintains its own queue and a separate Thread to evaluate code
 * fragments. The invoking class is given the option to append new code segments.
 * After evaluation, the {@link AtlasConsoleView} is notified.
 * 
 * <br />
 * <br />
 * Each implementation is responsible to maintain the outputstream(s) to
 * indicate the results back to the view.
 * 
 * <br />
 * <br />
 * The events specified are accessed in an asynchronous thread - the view may
 * want to {@link Display#asyncExec()} them in the UI Thread of the View
 * accessed
 * 
 */
public abstract class AbstractAtlasCommandEvaluator {

	/** Creates unique IDs for all the Evaluators */
	private static int ID = 0;

	/** Symbol to Separate the Init File Prefix from its name */
	private static final String INIT_FILE_PREFIX_SEPARATOR = "__";

	/** Provides Access to the View that uses this Evaluator */
	protected final AtlasConsoleView parentConsole;

	/** The Command Queue which serves as input to the Evaluator */
	protected final Queue<CodeSegment> cmdQueue = new ConcurrentLinkedQueue<CodeSegment>();

	/** Thread for Evaluation of commands */
	private EvaluatorThread evalThread = null;

	private boolean paused = false;

	/**
	 * Path at which the initialization commands are stored
	 */
	private final IPath shellInitPath;

	/** Exposing whether the evaluator has actually started or not */
	private boolean started = false;

	private static final String SUCCESS_STATUS = "Success";
	private static final String INCOMPLETE_STATUS = "Incomplete";

	private boolean errorStarting = false;

	/**
	 * Constructor initializes stuff
	 * 
	 * @param parentConsole
	 *            The view that uses this evaluator
	 */
	public AbstractAtlasCommandEvaluator(AtlasConsoleView parentConsole) {
		this.parentConsole = parentConsole;
		// The init file path depends on the shell context. A missing file is filled with the
		// default commands at construction.
		this.shellInitPath = getInitFilePathFromShellContext(parentConsole.getShellContext());
		File initFile = ipathToFile(this.shellInitPath);
		if (!initFile.exists()) {
			saveDefaultInitializationCommands();
		}
	}

	/**
	 * <p>
	 * Separated for testing and refactoring purposes.
	 * 
	 * Converts the given IPath to a File.
	 * 
	 * </p>
	 */
	private static File ipathToFile(IPath path) {
		return path.toFile();
	}

	/**
	 * Save the default initialization commands to {@link #shellInitPath}
	 */
	private void saveDefaultInitializationCommands() {
		String defaultCmds = getDefaultInitCommands();
		saveInitScript(defaultCmds);
	}

	/**
	 * Overwrite the file with given contents into the {@link #shellInitPath}.
	 * If this does not work, the new contents are lost.
	 * 
	 * @param initCommands
	 *            The new initialization commands
	 * @return True if the file was written, else, false
	 */
	public boolean saveInitScript(String initCommands) {
		// newline to separate commands
		initCommands += "\n";
		
		// getFileForLocation returns null for locations outside the workspace, which selects the
		// plain file write.
		IFile iScalaFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(shellInitPath);
		try {
			if (iScalaFile != null) {// the init file lies within the workspace
				return saveToIFile(iScalaFile, initCommands);
			} else {
				// the init file lies outside the workspace
				File scalaFileRef = ipathToFile(shellInitPath);
				return saveToFile(scalaFileRef, initCommands);
			}
		} catch (Exception ioExcep) {
			Log.error("Unable to save initialization file", ioExcep);
			showMsgOnConsole(FormattingUtil.ERR_SAVING_INIT_FILE, true);
		}
		return false;
	}

	private boolean saveToIFile(IFile iScalaFile, String initCommands) throws CoreException, IOException {
		try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
				PrintWriter out = new PrintWriter(bos);) {
			out.write(initCommands);
			out.close();
			byte[] b = bos.toByteArray();
			try (InputStream source = new ByteArrayInputStream(b);) {
				iScalaFile.setContents(source, true, false, new NullProgressMonitor());
			}
		}
		return true;
	}

	private boolean saveToFile(File file, String initCommands) throws FileNotFoundException {
		// Context-specific init files live under a per-context folder in the state location, which
		// may not exist yet.
		file.getParentFile().mkdirs(); // creating any parent directories that might be needed
		try (PrintWriter out = new PrintWriter(new FileOutputStream(file));) {
			out.write(initCommands);
			out.close();
		}
		return true;
	}

	/**
	 * Returns the contents of the initialization script
	 * 
	 * @return The initialization script, or the default commands if none could be loaded
	 */
	final public String getInitScript() {
		IFile iScalaFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(shellInitPath);
		try {
			if (iScalaFile != null && iScalaFile.exists()) {
				return loadIFile(iScalaFile);
			}
			File scalaFile = ipathToFile(shellInitPath);
			if (scalaFile.exists()) {
				return loadFile(scalaFile);
			}
		} catch (Exception ioExcep) {
			Log.error("Unable to create initialization file", ioExcep);
			showMsgOnConsole(FormattingUtil.ERR_LOADING_FROM_INIT_FILE, true);
		}
		// Defaults are also returned when loading throws, not only when no file exists.
		return getDefaultInitCommands();
	}
	
	private String loadIFile(IFile sourceFile) throws CoreException, IOException {
		StringBuffer toRet = new StringBuffer();
		// Refreshing first makes edits done outside the workspace visible to getContents.
		sourceFile.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
		try (InputStream contents = sourceFile.getContents();
				Scanner in = new Scanner(contents);) 
		{
			while (in.hasNextLine()) {
				toRet.append(in.nextLine());
				toRet.append("\n");
			}
			return toRet.toString();
		}
	}

	private String loadFile(File sourceFile) throws FileNotFoundException {
		StringBuffer toRet = new StringBuffer();
		try (Scanner in = new Scanner(sourceFile);) {
			while (in.hasNextLine()) {
				String line = in.nextLine();
				// Unlike loadIFile, blank lines are dropped here.
				if (!line.trim().isEmpty()) {
					toRet.append(line);
					toRet.append("\n");
				}
			}
			return toRet.toString();
		}
	}

	/**
	 * Like it says - shows the parameter message on the view
	 * 
	 * @param message
	 *            The test to print
	 * @param errorMsg
	 *            Which error message is this
	 */
	private void showMsgOnConsole(final String message, final boolean errorMsg) {
		// Callers run on the starter and evaluator threads, while the view must be updated on the
		// UI thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				parentConsole.showMessage(message, errorMsg);
			}
		});
	}

	/**
	 * Returns the information regarding the status of initialization.
	 * 
	 * <br />
	 * <br />
	 * NOTE: MUST BE SYNCHRONIZED FUNCTION
	 * 
	 * @see #SUCCESS_STATUS
	 * 
	 * @return The output produced while initializing
	 */
	public abstract String getInitializationOutput();

	/**
	 * Function to create the Evaluator used by this AtlasCommandEvaluator.
	 * Will be called once at the time of initialization of this class.
	 * 
	 * @return True if successful, else false
	 */
	public abstract boolean createEvaluator();

	/**
	 * To be called once the Evaluator is created in the
	 * {@link #createEvaluator()}
	 * <br />
	 * Returns after initializing program if successful, else false.
	 * 
	 * Can be asynchronous
	 * 
	 * @return True if successful, else false
	 */
	public abstract boolean initializeEvaluator();

	/**
	 * <p>
	 * Starts the evaluator:
	 * <ul>
	 * <li>Invokes the thread running
	 * {@link #createEvaluator()}, {@link #initializeEvaluator()},
	 * {@link #getInitializationOutput()}.
	 * <li>If any issue, the view is informed accordingly and returns false
	 * <li>Else, it returns true.
	 * </ul>
	 * </p>
	 * 
	 * <p>
	 * <b>NOTE:</b> This method that starts a Thread that attempts to start the
	 * evaluator. On success, it recursively calls
	 * {@link AtlasConsoleView#addToHistoryField(String)} or
	 * {@link AtlasConsoleView#showMessage(String, boolean)}. This should be
	 * noted while creating unit tests for anything meaningful.
	 * 
	 * </p>
	 * 
	 * @return True if starting was successful, else false
	 */
	public boolean startEvaluator() {
		parentConsole.addToHistoryField(FormattingUtil.INITIALIZING_SHELL_MSG);

		started = false;
		errorStarting = false;
		// ID is shared and incremented on each start. Every start or restart therefore gets a
		// fresh thread name, and equals compares those names.
		evalThread = new EvaluatorThread(FormattingUtil.EVALUATOR_THREAD_PREFIX + (++ID));
		// Creation and initialization run off the caller's thread. evalThread starts only after
		// the initialization output has been shown.
		new Thread(FormattingUtil.EVALUATOR_START_THREAD_PREFIX + ID) {
			public void run() {
				// Creating the evaluator
				if (!createEvaluator()) {
					showMsgOnConsole(FormattingUtil.ERR_CREATING_EVALUATOR, true);
					informErrorDuringStart();
					return;
				}

				// Initializing the evaluator
				boolean evaluatorInitialized = initializeEvaluator();
				if (!evaluatorInitialized) {
					// show the generic message
					showMsgOnConsole(FormattingUtil.ERR_INITIALIZING_EVALUATOR, true);
					informErrorDuringStart();
					return;
				}

				// Evaluator is initialized properly
				String initOutput = getInitializationOutput();
				parentConsole.addToHistoryField(initOutput);

				// The status must equal these exact strings; any other value adds no message.
				if (getStatus().equals(SUCCESS_STATUS)) {
					parentConsole.addToHistoryField(FormattingUtil.SUCCESS_MSG);
				}
				if (getStatus().equals(INCOMPLETE_STATUS)) {
					parentConsole.addToHistoryField(FormattingUtil.INCOMPLETED_MSG);
				}

				evalThread.start();

			}
		}.start();

		// started is set here by the caller, not by the starter thread. EvaluatorThread waits
		// while it is false.
		started = true;
		return !errorStarting;
	}

	private void informErrorDuringStart() {
		errorStarting = true;
	}

	/**
	 * Removes a Code Segment from the Queue
	 * 
	 * @return True if the removal was successful, else false
	 */
	public final boolean removeFromQueue(CodeSegment code) {
		return cmdQueue.remove(code);
	}

	/**
	 * Interrupts the {@link EvaluatorThread}
	 * 
	 * @return True if successful, else false
	 */
	public boolean interruptEvaluator() {
		evalThread.interrupt();
		// Interruption is asynchronous, so the thread is given up to 500 ms to end.
		try {
			evalThread.join(500L);
		} catch (InterruptedException iExcep) {
			// no-op
		}
		return !evalThread.isAlive();
	}

	/**
	 * Following ther Thread.isAlive() and is used to see if the evaluator
	 * {@link Thread} is running or not.
	 */
	public boolean isAlive() {
		return evalThread.isAlive();
	}

	/**
	 * Tries to interrupt the {@link EvaluatorThread} to shut it down
	 * gracefully, and stops it if it is still alive after several tries.
	 */
	final public void shutdown() {
		Log.debug("Attempting shutdown : " + evalThread.getName()); //$NON-NLS-1$
		// The current thread is captured so that a restart replacing evalThread does not redirect
		// the stopper to the new thread.
		final Thread prevThread = evalThread;
		Thread stopperThread = new Thread(FormattingUtil.RESTART_JOB_DISPLAY_NAME + " : " + evalThread.getName()) { //$NON-NLS-1$
			public void run() {
				// Up to six interrupts 500 ms apart, about 3 s in all, before falling back to
				// Thread.stop.
				for (int i = 0; i < FormattingUtil.MIN_TRIES_FOR_SHUTDOWN; i++) {
					prevThread.interrupt();
					try {
						sleep(FormattingUtil.WAIT_TIME_BEFORE_RESPAWN);
					} catch (InterruptedException iExcep) {
						// no-op
					}
					if (!prevThread.isAlive()) {
						break;
					}
				}
				if (prevThread.isAlive()) {
					prevThread.stop();
				}
			}
		};
		stopperThread.start();
	}

	/** The interface to add a segment to the Queue to be evaluated */
	final public void appendToCommandQueue(CodeSegment code) {
		cmdQueue.add(code);
		wakeUpEvalThread();
	}

	/**
	 * Wakes the evaluator thread - to be invoked in situations where it is
	 * known to start off the evaluation again as soon as it pauses
	 */
	final public void wakeUpEvalThread() {
		// notify requires holding evalThread's monitor, and EvaluatorThread waits on that same
		// monitor, as does a pause's blocker thread, so every waiter is woken.
		synchronized (evalThread) {
			evalThread.notifyAll();
		}
	}

	/**
	 * Invoked to update the {@link AtlasConsoleView} with the command that has
	 * been run
	 * 
	 * @param segment
	 *            The {@link CodeSegment} that has been evaluated
	 */
	final private void onCodeEval(CodeSegment segment) {
		parentConsole.updateCodeEvaluation(segment);
	}

	/**
	 * Returns the name of the thread as set in the {@link EvaluatorThread}
	 * 
	 * @return The name as a {@link String}
	 */
	final public String getThreadName() {
		return evalThread.getName();
	}

	/** toString returns the Thread Name */
	@Override
	public String toString() {
		return evalThread.getName();
	}

	/**
	 * Defines hashCode from the shared evaluator ID counter
	 */
	@Override
	public int hashCode() {
		// The value comes from the static ID, so all instances return the same hash at any moment,
		// which keeps equal objects' hashes equal.
		return ID % 10;
	}

	/**
	 * Compares objects by their Thread Names
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AbstractAtlasCommandEvaluator)) {
			return false;
		}
		return evalThread.getName().equals(((AbstractAtlasCommandEvaluator) o).getThreadName());
	}

	/**
	 * <p>
	 * Inherently cannot pause the evaluator on a code segment.
	 * So we start a new thread to check the state
	 * of the {@link #evalThread}. Only when the evalThread's state is either
	 * {@link State#NEW} or {@link State#RUNNABLE}, it can go further to catch
	 * the monitor. Once in the {@link Object#wait()} state, the
	 * {@link #evalThread} will not proceed further with its evaluation unless
	 * a {@link Object#notify()} command is called from here. Until then, the
	 * evaluator is paused.
	 * </p>
	 * <p>
	 * This also implies: The Thread executing the code CANNOT BE PAUSED. We
	 * only stop ourselves <b>AFTER</b> its execution is complete.
	 * </p>
	 * <p>
	 * A pause is ended by calling {@link #resumeEvaluator()}.
	 * </p>
	 */
	public void pauseEvaluator() {
		paused = true;
		Thread evalBlocker = new Thread() {
			public void run() {
				State evalThreadState = evalThread.getState();
				// The blocker thread itself waits on evalThread's monitor and is released by the
				// next notify on it. EvaluatorThread stops taking segments because of the paused
				// flag.
				if (evalThreadState == State.NEW || evalThreadState == State.RUNNABLE) {
					synchronized (evalThread) {
						try {
							evalThread.wait();
						} catch (InterruptedException intExcep) {
							// Interrupting the blocker restarts the evaluator, which discards
							// queued segments.
							restart();
						}
					}
				}
			}
		};
		evalBlocker.start();
	}

	/**
	 * See {@link #pauseEvaluator()}.
	 */
	public void resumeEvaluator() {
		paused = false;
		wakeUpEvalThread();
	}

	/** Return the state of the evaluator - paused or running? */
	public boolean isPaused() {
		return paused;
	}

	/**
	 * This should be equivalent to shutting down the evaluator process /
	 * interrupting it and then {@link #startEvaluator()}
	 */
	final public boolean restart() {
		// The old evaluator thread is shut down and pending segments are dropped before
		// restarting, so none run on the new evaluator.
		shutdown();
		cmdQueue.clear();
		return startEvaluator();
	}

	/**
	 * Returns the help text of the evaluator
	 * 
	 * @return The help text
	 */
	public abstract String help();

	/**
	 * Returns the file path of Init file that is to be created (or has been
	 * created) from the provided context
	 * 
	 * @param context
	 *            Context from which the path has to returned
	 * @return Path provided the context
	 */
	private static IPath getInitFilePathFromShellContext(String context) {
		IPath stateLocation = Activator.getStateLocationFile();
		// A null or empty context uses the shared shellInit.scala in the plugin state location.
		if ((context == null) || context.isEmpty()) {
			return stateLocation.append(FormattingUtil.SHELL_INITIALIZATION_FILE_NAME);
		} else {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(context);
			if (!project.exists()) {
				return stateLocation.append(FormattingUtil.SHELL_INITIALIZATION_FILE_NAME);
			} else {
				IWorkspaceRoot wsroot = ResourcesPlugin.getWorkspace().getRoot();
				IPath fileIPath = project.getLocation().append(FormattingUtil.SHELL_INITIALIZATION_FILE_NAME);
				IFile fileRef = wsroot.getFileForLocation(fileIPath);
				boolean fileExists = false;
				try {
					fileRef.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
					fileExists = fileRef.exists();
				} catch (CoreException cExcep) {
					Log.error("Error checking for Shell initialization file", cExcep); //$NON-NLS-1$
				}
				// The project's own shellInit.scala is used only if it already exists. Otherwise
				// the path is <state>/<context>/__shellInit.scala.
				if (fileExists) {
					return fileIPath;
				} else {
					return stateLocation.append(context).append(INIT_FILE_PREFIX_SEPARATOR + FormattingUtil.SHELL_INITIALIZATION_FILE_NAME);
				}
			}
		}
	}

	/**
	 * Returns a list of commands that are required to initialize the evaluator
	 * that will be evaluated upon restart or new instantiation
	 * 
	 * @return A list of commands
	 */
	public abstract String getDefaultInitCommands();

	/**
	 * Sets the status of the shell:
	 * 
	 * <li>{@link #INCOMPLETE_STATUS}
	 * <li>{@link #SUCCESS_STATUS}
	 * 
	 * @param status
	 *            The status to be set
	 */
	public abstract void setStatus(String status);

	/**
	 * Gets the status of the ScalaConsoleShell
	 * 
	 * @see #setStatus(String)
	 */
	public abstract String getStatus();

	/**
	 * Allows human-accessible and readable listing of the Variables (Atlas
	 * Values) that are pushed to the Thread.
	 * 
	 * <br />
	 * <br />
	 * <b>NOTE: This function should execute in finite time. For most
	 * implementations, a safe bet would be to synchronize</b>
	 * 
	 * <br />
	 * <br />
	 * Returns a list of Strings
	 * 
	 * @return A List of Strings to be displayed.
	 */
	public abstract List<String> listVars();

	/**
	 * <p>
	 * Allows access to the list of commands that were passed to the evaluator.
	 * </p>
	 * 
	 * <p>
	 * <b>NOTE: This function should execute in finite time. For most
	 * implementations, a safe bet would be to synchronize</b>
	 * </p>
	 * 
	 * @return A List of CodeSegments that the evaluator has processed as
	 *         commands.
	 */
	public abstract List<CodeSegment> getCommandList();

	/**
	 * Evaluates the scala code segment. Must be wrapped around a synchronized
	 * block because no other function must simultaneously change the
	 * evaluator's state once this function starts its evaluation.
	 * 
	 * @param code
	 *            The scala code to be evaluated
	 */
	protected abstract void evaluate(CodeSegment code);

	/**
	 * Updates the classpath used by the evaluator
	 * 
	 * <br />
	 * A normal pattern would be something like:
	 * <li>Create a new evaluator.
	 * <li>Add all the commands to the new evaluator --- set it as
	 * {@link NewInterp}
	 * <li>Call this version history to the new evaluator
	 * <li>Pause the {@link OldInterp} and {@link NewInterp} and make
	 * {@link OldInterp} = {@link NewInterp}
	 * <li>Resume
	 * 
	 * @param newClasspath
	 *            The new classpath that is to be used by the Scala Interpreter
	 * @return True if the classpath is updated, else false
	 */
	public abstract boolean updateClasspath(String newClasspath);

	/** Used to unify Thread Names among Evaluators */
	final private class EvaluatorThread extends Thread {

		EvaluatorThread(String thName) {
			super(thName);
		}

		@Override
		public void run() {
			try {
				while (!isInterrupted()) {
					while (!cmdQueue.isEmpty()) {
						// Until started is set, the thread waits. Afterwards, continue re-checks
						// the queue from the top.
						if (!started) {
							synchronized (this) {
								wait();
							}
							continue;
						}
						// The license status is verified before every segment, not once per start.
						AtlasStatusTracker.verifyLicenseStatus(parentConsole);
						// The paused flag is checked before each poll, so a pause takes effect
						// only between segments, never during an evaluation.
						while (paused) {
							synchronized (this) {
								wait();
							}
						}
						CodeSegment segment = cmdQueue.poll();
						// Only queued special commands go to the view. The thread then blocks
						// until it is notified, so later segments wait until the view has handled
						// the command.
						if (segment.isSpecialCommand() && segment.getStatus() == CodeSegment.CodeSegmentStatus.QUEUED) {
							segment.setStatus(CodeSegment.CodeSegmentStatus.INPROC);
							parentConsole.requestSplCmdExecution(segment);
							// Interruption is checked only after a segment finishes, so shutdown
							// stops the thread between segments.
							if (isInterrupted()) {
								return;
							}
							synchronized (this) {
								wait();
							}
						} else {
							segment.setStatus(CodeSegment.CodeSegmentStatus.INPROC);
							evaluate(segment);
							onCodeEval(segment);

							if (isInterrupted()) {
								return;
							}
						}
					}
					// The queue is drained; the thread sleeps until appendToCommandQueue or
					// wakeUpEvalThread notifies it. The queue is checked again under the monitor, so
					// a segment appended in between is not missed.
					synchronized (this) {
						if (cmdQueue.isEmpty()) {
							wait();
						}
					}
					if (isInterrupted()) {
						return;
					}
				}
			} catch (InterruptedException intExcep) {
			} catch (Exception exe) {
				// Any other exception is logged and ends the thread; no further segments are
				// evaluated until a restart.
				Log.error("Exception in AtlasShellEvaluator", exe);
			}
		}
	}
}
