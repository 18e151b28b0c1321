// Stand-in for the Scala IDE plug-in (org.scala-ide.sdt.core): keeps one REPL per Scala project.
package com.garravik.atlas.scalaide.interpreter

import org.eclipse.core.resources.IProject
import scala.collection.mutable.HashMap
import scala.tools.eclipse.ScalaProject
import scala.tools.nsc.Settings

/** Makes, finds and drops the REPLs of Scala projects. */
abstract class AbstractReplProvider {
	private val repls = new HashMap[IProject, EclipseRepl]

	/** @return a new REPL of the project, writing to the view */
	protected def createEclipseRepl(project : ScalaProject, settings : Settings, replView : ReplConsoleView) : EclipseRepl

	/** @return the project's REPL, made and started with the settings if it has none */
	def replForProject(p : ScalaProject, view : ReplConsoleView, settings : Settings) : EclipseRepl = synchronized {
		repls.getOrElseUpdate(p.underlying, {
			val repl = createEclipseRepl(p, settings, view)
			repl.start()
			repl
		})
	}

	/** @return the project's REPL, if it has one */
	def replForProject(p : ScalaProject) : Option[EclipseRepl] = synchronized { repls.get(p.underlying) }

	private[interpreter] def remove(p : ScalaProject) : Unit = synchronized { repls.remove(p.underlying) }.foreach(_.close(false))
}
