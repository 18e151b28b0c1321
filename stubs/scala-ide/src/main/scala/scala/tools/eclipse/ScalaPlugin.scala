// Stand-in for the Scala IDE plug-in (org.scala-ide.sdt.core): the plug-in instance that hands out Scala projects.
package scala.tools.eclipse

import org.eclipse.core.resources.IProject

/** Gives the Scala view of workspace projects. */
class ScalaPlugin {
	/** @return the Scala project of the given project */
	def getScalaProject(project : IProject) : ScalaProject = new ScalaProject(project)
}

/** Holds the shared plug-in instance. */
object ScalaPlugin {
	val plugin = new ScalaPlugin
}
