/*
 * Plugs AtlasRepl into the REPL framework by overriding its factory method; the companion object
 * is a shared provider instance.
 */
package com.garravik.atlas.java.interpreter.views
import com.garravik.atlas.scalaide.interpreter._
import scala.tools.nsc.Settings
import scala.tools.eclipse.ScalaProject

class AtlasReplProvider 
	extends AbstractReplProvider {

	override protected def createEclipseRepl(project : ScalaProject, settings : Settings, replView : ReplConsoleView) : AtlasRepl = {
		new AtlasRepl(project, settings, replView)
	}	
	
}

object AtlasReplProvider 
	extends AtlasReplProvider
