// Stand-in for the Scala IDE plug-in (org.scala-ide.sdt.core): the Scala project nature, which configures nothing.
package scala.tools.eclipse

import org.eclipse.core.resources.IProject
import org.eclipse.core.resources.IProjectNature

/** The nature org.scala-ide.sdt.core.scalanature that marks a Scala project. */
class ScalaNature extends IProjectNature {
	private var project : IProject = null

	override def configure() : Unit = {}

	override def deconfigure() : Unit = {}

	override def getProject() : IProject = project

	override def setProject(p : IProject) : Unit = project = p
}
