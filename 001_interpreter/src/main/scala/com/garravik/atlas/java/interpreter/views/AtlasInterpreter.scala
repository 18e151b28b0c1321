/*
 * An Eclipse view that hosts a Scala REPL bound to one Scala project, whose name comes from the
 * view's secondary ID. createPartControl picks one of three screens: a prompt when no Scala
 * project exists, a project chooser, or the interpreter itself. Choosing a project hides this view
 * and opens an instance keyed by that project's name. History is kept in a directory under the
 * plugin's state location, which the companion object creates when it is first used.
 */
package com.garravik.atlas.java.interpreter.views

import com.garravik.atlas.core.log.Log
import com.garravik.atlas.java.interpreter.Activator
import com.garravik.atlas.scalaide.interpreter.ReplConsoleView
import java.io.File
import org.eclipse.core.resources._
import org.eclipse.core.runtime._
import org.eclipse.jface.resource.ImageDescriptor
import org.eclipse.swt.SWT
import org.eclipse.swt.events.SelectionEvent
import org.eclipse.swt.events.SelectionListener
import org.eclipse.swt.graphics.Image
import org.eclipse.swt.layout.GridLayout
import org.eclipse.swt.layout.RowLayout
import org.eclipse.swt.widgets.Button
import org.eclipse.swt.widgets.Composite
import org.eclipse.swt.widgets.FileDialog
import org.eclipse.swt.widgets.Label
import org.eclipse.swt.widgets.MessageBox
import org.eclipse.ui.IWorkbenchPage
import java.io.BufferedInputStream
import scala.tools.eclipse.ui.CommandField
import com.garravik.atlas.scalaide.interpreter.EclipseRepl
import scala.tools.eclipse.ScalaProject
import java.io.FileNotFoundException
import java.io.PrintWriter
import java.io.IOException

object AtlasInterpreter {
	/**
	 * Runs on first use of the object. It throws IOException if the path exists but is not a
	 * directory, or if mkdir fails; mkdir does not create missing parent directories.
	 */
	var HISTORY_SAVE_DIR : IPath = {
		val path = Activator.getDefault().getStateLocation().append("interpreterHistory")
		val f = path.toFile()
		if (!f.isDirectory() && !f.mkdir()) throw new IOException("Interpreter history file could not be accessed or created: " + path)
		path
	}
}

class AtlasInterpreter extends ReplConsoleView(AtlasInterpreter.HISTORY_SAVE_DIR) {
	var parent : Composite = null
	val VIEW_ID = "com.garravik.atlas.java.interpreter.views.AtlasInterpreter"
	override protected def viewName() =  "Atlas Interpreter"

	override protected def createInterpreterPartControl(parent : Composite) : Unit = {
		super.createInterpreterPartControl(parent)
		// Set after super has built the controls, so each submitted command then goes to
		// ReplEvaluator.eval.
		setEvaluator(new ReplEvaluator)
	}

	/**
	 * Makes fresh settings from the plugin's class loader on every call and hands them, together
	 * with this view, to AtlasReplProvider.
	 */
	override protected def replForProject(scalaProject : ScalaProject) : EclipseRepl = {
		val settings = new scala.tools.nsc.Settings
	    settings.embeddedDefaults(Activator.getDefault().getClass().getClassLoader())
	    replProvider.replForProject(scalaProject, this, settings)
	}

	override protected def replProvider() = AtlasReplProvider

	override protected def projectSelected(selectedProjectName : String) : Unit = {
		// We need to replace this current view with one that has the project name as a secondary ID
		val workbenchPage : IWorkbenchPage = getViewSite().getPage()
		// The shown instance gets the project name as its secondary ID, and its createPartControl
		// reads the name back from there.
		workbenchPage.hideView(this)
		val view = workbenchPage.showView(VIEW_ID, selectedProjectName, IWorkbenchPage.VIEW_VISIBLE)
		workbenchPage.activate(view)
	}

	override def createPartControl(parent : Composite) : Unit = {
		this.parent = parent
		// Holds the project name chosen earlier, or null for the plain view.
		projectName = getViewSite().getSecondaryId()

		val projects : Array[String] = getScalaProjects()
		// A name that matches no current Scala project, for example one deleted since the view was
		// opened, is dropped and handled as no selection.
		if (projectName != null) {
			var hasProject=false
			projects.foreach(p => {
				if (p.equals(projectName)) {
					hasProject = true
				}
			})
			if (!hasProject) projectName = null
		}

		// No name and no projects leads to the creation prompt; no name with projects leads to the
		// chooser; a valid name leads to the interpreter.
		if (projectName == null) {
			if (projects.length == 0) {
				createPromptProjectCreationPartControl(parent)
			} else {
				createProjectChooserPartControl(parent)
			}
		} else {
			createInterpreterPartControl(parent)
		}
	}

	def createPromptProjectCreationPartControl(parent : Composite) : Unit = {
		val panel = new Composite(parent, SWT.NONE)
		panel.setLayout(new GridLayout(1, false))

		val label = new Label(panel, SWT.NONE)
		label.setText("No Scala projects exist in the workspace.\n\n" +
			"The Atlas interpreter must be associated with a Scala project.  " +
			"Once you have created one, hit \"Refresh\"")

		val buttonPanel = new Composite(panel, SWT.NONE)
		buttonPanel.setLayout(new RowLayout(SWT.HORIZONTAL))

		val refreshButton = new Button(buttonPanel, SWT.PUSH)
		refreshButton.setText("Refresh")
		refreshButton.addSelectionListener(new SelectionListener(){
			override def widgetSelected(e : SelectionEvent) : Unit = {
				// Passing null reopens the view without a secondary ID, so createPartControl
				// checks the project list again.
				projectSelected(null)
			}
			override def widgetDefaultSelected(e : SelectionEvent) : Unit = {}
		})
	}

	override protected def addLogo(panel : Composite) : Unit = {
		var inputStream : BufferedInputStream = null
		// The label is created before the try, so it stays in the panel even if loading fails. The
		// finally block closes the stream whatever happens. The image is disposed together with
		// the label, because SWT images must be freed by hand.
		val iconLbl : Label = new Label(panel, SWT.NONE)
		try {
			val bundle = Platform.getBundle("com.garravik.atlas.java.interpreter")
			val path = new Path("icons" + File.separator + "atlas_logo.png")
			val fileURL = FileLocator.find(bundle, path, null)
			inputStream = new BufferedInputStream(fileURL.openStream())
			val img : Image = new Image(panel.getDisplay(), inputStream)
			iconLbl.setImage(img)
			iconLbl.addDisposeListener(_ => img.dispose())
		} finally {
			if (inputStream != null) inputStream.close()
		}
	}

	override def getImageDesc() : ImageDescriptor = {
		val bundle = Platform.getBundle("com.garravik.atlas.java.interpreter")
		val path = new Path("icons" + File.separator + "export.png")
		val fileURL = FileLocator.find(bundle, path, null)
		println(fileURL)
		return ImageDescriptor.createFromURL(fileURL)
	}

	/**
	 * Asks for a target file, starting in the project's folder and filtering for .scala files. It
	 * confirms before overwriting, writes the whole history, and then refreshes the project so the
	 * workspace sees the new file.
	 */
	override def exportHistory() : Unit = {
		val dialog = new FileDialog(parent.getShell(), SWT.SAVE)
		dialog.setText("Export Interpreter History (" + projectName + ")")
		var project : IProject = null
		if (projectName != null) {
			project = getScalaProject().javaProject.getProject()
			val p = project.getLocation().toString()
			if (p != null) {
				dialog.setFilterPath(p)
			}
		}
		dialog.setFilterExtensions(Array("*.scala"))
		val saveFile = dialog.open()
		// A null result means the dialog was cancelled, so nothing is written.
		if (saveFile == null) return;
		if (new File(saveFile).exists()) {
			val msgDialog = new MessageBox(parent.getShell(), SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION)
			msgDialog.setText("Overwrite?")
			msgDialog.setMessage("File exists. Do you with to overwrite?")
			val answer = msgDialog.open()
			if (answer != SWT.OK) return
		}
		try {
			val out = new PrintWriter(new File(saveFile))
			out.write(getHistory())
			out.close()
		} catch {
			// Only FileNotFoundException is caught and logged here; the refresh below still runs.
			case e : FileNotFoundException =>
				Log.error("Interpreter history could not be exported", e)
		}

		if (project != null) {
			try {
				project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor)
			} catch {
				// Refresh failures are ignored, because the file has already been written by this
				// point.
				case e : CoreException => {}
			}
		}
		println(saveFile)
	}

	/**
	 * Looks up the project's REPL again for every command. It is installed in
	 * createInterpreterPartControl, which createPartControl calls only when projectName is set.
	 */
	private class ReplEvaluator extends CommandField.Evaluator {
		override def eval(command : String) : Unit = {
			val replOption = replProvider.replForProject(getScalaProject)
			assert(replOption.isDefined, "A REPL should always exist at this point")
			val repl = replOption.get
			repl.interpret(command, false)
		}
	}
}
