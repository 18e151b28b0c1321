// Stand-in for the Scala IDE plug-in (org.scala-ide.sdt.core): the command field's evaluator hook.
package scala.tools.eclipse.ui

/** The command field of a console view. */
object CommandField {
	/** Receives each line entered in the field. */
	trait Evaluator {
		def eval(command : String) : Unit
	}
}
