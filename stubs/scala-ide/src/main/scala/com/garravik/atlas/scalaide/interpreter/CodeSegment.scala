// Stand-in for the Scala IDE plug-in (org.scala-ide.sdt.core): one piece of code queued for a REPL.
package com.garravik.atlas.scalaide.interpreter

import java.util.concurrent.CountDownLatch

/** Code queued for a REPL; echo shows it in the console before it runs. */
class CodeSegment(val text : String, private[interpreter] val echo : Boolean) {
	private[interpreter] val done = new CountDownLatch(1)
}
