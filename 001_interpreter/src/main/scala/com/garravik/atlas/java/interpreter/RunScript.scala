/*
 * Runs one Scala command in a fresh interpreter that uses a workspace project's compiler settings,
 * and prints the results to standard output.
 */
package com.garravik.atlas.java.interpreter

import org.eclipse.core.resources.ResourcesPlugin
import scala.tools.eclipse.ScalaPlugin
import java.io.PrintWriter
import scala.tools.nsc.Interpreter
import scala.tools.nsc.Settings

object RunScript {

	def run(projectName : String, command : String) {
		val scalaProject = ScalaPlugin.plugin.getScalaProject(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName))
		
		val settings = new Settings()
		// Builds the settings on this plugin's class loader first, so the project settings are
		// applied on top of it.
		settings.embeddedDefaults(Activator.getDefault.getClass().getClassLoader())
		
		scalaProject.initializeCompilerSettings(settings, _ => true)
		
		val out = new PrintWriter(System.out)
		val intp = new Interpreter(settings, out)
		intp.interpret(command)
	}
}
