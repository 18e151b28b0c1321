// Stand-in for the Scala IDE plug-in (org.scala-ide.sdt.core): completion of the console's command field.
package com.garravik.atlas.scalaide.interpreter

/** Completes what has been typed in a console's command field. */
trait Completer {
	/** @return the completions of str */
	def complete(str : String) : List[String]
}
