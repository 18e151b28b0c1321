// Stand-in for the Scala IDE plug-in (org.scala-ide.sdt.core): the REPL console view, an output area over a command field.
package com.garravik.atlas.scalaide.interpreter

import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Files
import java.nio.file.StandardOpenOption.APPEND
import java.nio.file.StandardOpenOption.CREATE
import org.eclipse.core.resources.ResourcesPlugin
import org.eclipse.core.runtime.IPath
import org.eclipse.jface.action.Action
import org.eclipse.jface.resource.ImageDescriptor
import org.eclipse.jface.resource.JFaceResources
import org.eclipse.swt.SWT
import org.eclipse.swt.events.KeyAdapter
import org.eclipse.swt.events.KeyEvent
import org.eclipse.swt.events.SelectionAdapter
import org.eclipse.swt.events.SelectionEvent
import org.eclipse.swt.layout.GridData
import org.eclipse.swt.layout.GridLayout
import org.eclipse.swt.widgets.Button
import org.eclipse.swt.widgets.Composite
import org.eclipse.swt.widgets.Display
import org.eclipse.swt.widgets.Label
import org.eclipse.swt.widgets.Text
import org.eclipse.ui.part.ViewPart
import scala.collection.JavaConverters._
import scala.collection.mutable.ArrayBuffer
import scala.tools.eclipse.ScalaPlugin
import scala.tools.eclipse.ScalaProject
import scala.tools.eclipse.ui.CommandField

/**
 * A view that binds a REPL to a Scala project: a project chooser until a project is set, then an output area over a
 * command field whose lines go to the evaluator. The entered lines are kept in historySaveDir, one file per project.
 */
abstract class ReplConsoleView(historySaveDir : IPath) extends ViewPart {
	/** The project of this view's REPL; null while none is chosen. */
	var projectName : String = null
	private var evaluator : CommandField.Evaluator = null
	private var output : Text = null
	private var input : Text = null
	private val completers = new ArrayBuffer[Completer]
	private val commands = new ArrayBuffer[String]
	private var browsed = 0

	protected def viewName() : String

	/** @return the provider that keeps the REPLs of this kind of view */
	protected def replProvider() : AbstractReplProvider

	/** @return the started REPL of the project */
	protected def replForProject(p : ScalaProject) : EclipseRepl

	/** Called with the name of the project chosen in the chooser. */
	protected def projectSelected(name : String) : Unit

	protected def addLogo(panel : Composite) : Unit

	/** @return the icon of the export action */
	def getImageDesc() : ImageDescriptor

	/** Writes the history somewhere the user picks. */
	def exportHistory() : Unit

	/** @return the names of the open projects with the Scala nature */
	def getScalaProjects() : Array[String] =
		ResourcesPlugin.getWorkspace.getRoot.getProjects.filter(p => p.isOpen &&
			(p.hasNature("org.scala-ide.sdt.core.scalanature") || p.hasNature("ch.epfl.lamp.sdt.core.scalanature"))).map(_.getName)

	/** @return the Scala project of projectName */
	def getScalaProject() : ScalaProject =
		ScalaPlugin.plugin.getScalaProject(ResourcesPlugin.getWorkspace.getRoot.getProject(projectName))

	/** Shows the logo and a list of the Scala projects; opening one calls projectSelected. */
	def createProjectChooserPartControl(parent : Composite) : Unit = {
		val panel = new Composite(parent, SWT.NONE)
		panel.setLayout(new GridLayout(1, false))
		addLogo(panel)
		new Label(panel, SWT.NONE).setText("Choose the Scala project of this " + viewName() + ":")
		val list = new org.eclipse.swt.widgets.List(panel, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL)
		list.setItems(getScalaProjects() : _*)
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true))
		val open = new Button(panel, SWT.PUSH)
		open.setText("Open")
		val choose = new SelectionAdapter {
			override def widgetSelected(e : SelectionEvent) : Unit = if (e.widget == open) widgetDefaultSelected(e)
			override def widgetDefaultSelected(e : SelectionEvent) : Unit =
				if (list.getSelectionIndex >= 0) projectSelected(list.getItem(list.getSelectionIndex))
		}
		list.addSelectionListener(choose)
		open.addSelectionListener(choose)
	}

	/** Builds the console of projectName, with export, restart and clear actions, and starts its REPL. */
	protected def createInterpreterPartControl(parent : Composite) : Unit = {
		setPartName(viewName() + " (" + projectName + ")")
		val panel = new Composite(parent, SWT.NONE)
		panel.setLayout(new GridLayout(1, false))
		output = new Text(panel, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL)
		output.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true))
		output.setFont(JFaceResources.getTextFont)
		input = new Text(panel, SWT.SINGLE | SWT.BORDER)
		input.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false))
		input.setFont(JFaceResources.getTextFont)
		input.addSelectionListener(new SelectionAdapter {
			override def widgetDefaultSelected(e : SelectionEvent) : Unit = enter()
		})
		input.addKeyListener(new KeyAdapter {
			override def keyPressed(e : KeyEvent) : Unit = e.keyCode match {
				case SWT.ARROW_UP => browse(-1)
				case SWT.ARROW_DOWN => browse(1)
				case _ =>
			}
		})
		input.addTraverseListener(e => if (e.detail == SWT.TRAVERSE_TAB_NEXT) { e.doit = false; complete() })
		if (historyFile.toFile.exists) commands ++= Files.readAllLines(historyFile, UTF_8).asScala
		browsed = commands.size
		val toolBar = getViewSite.getActionBars.getToolBarManager
		toolBar.add(action("Export History", getImageDesc(), () => exportHistory()))
		toolBar.add(action("Restart", null, () => restart()))
		toolBar.add(action("Clear", null, () => clearHistory()))
		getViewSite.getActionBars.updateActionBars()
		replForProject(getScalaProject())
	}

	private def action(text : String, image : ImageDescriptor, body : () => Unit) = new Action(text, image) {
		override def run() : Unit = body()
	}

	private def historyFile = historySaveDir.append(projectName + ".history").toFile.toPath

	private def enter() : Unit = {
		val line = input.getText
		input.setText("")
		if (!line.trim.isEmpty) {
			commands += line
			Files.write(historyFile, (line + "\n").getBytes(UTF_8), CREATE, APPEND)
		}
		browsed = commands.size
		if (evaluator != null) evaluator.eval(line)
	}

	private def browse(step : Int) : Unit = {
		browsed = math.max(0, math.min(commands.size, browsed + step))
		input.setText(if (browsed < commands.size) commands(browsed) else "")
		input.setSelection(input.getText.length)
	}

	private def complete() : Unit = {
		val found = completers.flatMap(_.complete(input.getText)).distinct
		if (found.size == 1) {
			input.setText(found.head)
			input.setSelection(found.head.length)
		} else if (found.nonEmpty) appendOutput(found.mkString("\n", "  ", "\n"))
	}

	private[interpreter] def appendOutput(s : String) : Unit = Display.getDefault.asyncExec(() =>
		if (output != null && !output.isDisposed) output.append(s))

	def setEvaluator(e : CommandField.Evaluator) : Unit = evaluator = e

	def registerCompleter(c : Completer) : Unit = completers += c

	def removeCompleter(c : Completer) : Unit = completers -= c

	/** Replaces the project's REPL by a new one. */
	def restart() : Unit = {
		replProvider().remove(getScalaProject())
		appendOutput("\n-- restarted --\n")
		replForProject(getScalaProject())
	}

	/** Forgets the entered lines, here and in the history folder, empties the output and lets the REPL go on. */
	def clearHistory() : Unit = {
		commands.clear()
		browsed = 0
		Files.deleteIfExists(historyFile)
		if (output != null) output.setText("")
		replProvider().replForProject(getScalaProject()).foreach(r => if (r.current != null) r.markCodeDone(r.current))
	}

	/** @return the entered code lines, special commands (":...") left out, one a line */
	def getHistory() : String = commands.filterNot(_.startsWith(":")).map(_ + "\n").mkString

	override def setFocus() : Unit = if (input != null) input.setFocus()

	override def dispose() : Unit = {
		if (output != null) replProvider().remove(getScalaProject())
		super.dispose()
	}
}
