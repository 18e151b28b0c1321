// Stand-in for the Scala IDE plug-in (org.scala-ide.sdt.core): a REPL that runs queued code through IMain in order.
package com.garravik.atlas.scalaide.interpreter

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.io.PrintWriter
import java.util.concurrent.LinkedBlockingQueue
import scala.tools.eclipse.ScalaProject
import scala.tools.nsc.Settings
import scala.tools.nsc.interpreter.IMain

/**
 * The REPL of a project: a background thread takes queued code in order, asks beforeCommand, interprets it and shows
 * the output in the view. Code that beforeCommand keeps back holds the queue until markCodeDone.
 */
class EclipseRepl(project : ScalaProject, settings : Settings, replView : ReplConsoleView) {
	private val bytes = new ByteArrayOutputStream
	private val out = new PrintStream(bytes, true, "UTF-8")
	private val writer = new PrintWriter(out, true)
	private val queue = new LinkedBlockingQueue[CodeSegment]
	private val worker = new Thread(() => run(), "REPL " + project.underlying.getName)

	/** The interpreter, made by init. */
	var intp : IMain = null
	/** The segment in hand; clearing the view lets the queue go on past it. */
	@volatile private[interpreter] var current : CodeSegment = null
	@volatile private var lineStart = true

	/** Makes the interpreter with the project's compiler settings; runs before any queued code. */
	protected def init() : Unit = {
		project.initializeCompilerSettings(settings, _ => true)
		intp = new IMain(settings, writer)
	}

	private[interpreter] def start() : Unit = {
		init()
		worker.setDaemon(true)
		worker.start()
	}

	/** Queues code to run without echo. */
	def addToQueue(code : String) : Unit = queue.put(new CodeSegment(code, false))

	/** Queues a command; quiet runs it without echo. */
	def interpret(command : String, quiet : Boolean) : Unit = queue.put(new CodeSegment(command, !quiet))

	/** @return false to keep the code from the interpreter (whoever handles it calls markCodeDone) */
	def beforeCommand(code : CodeSegment) : Boolean = true

	/** Ends the handling of code, letting the queue go on. */
	def markCodeDone(code : CodeSegment) : Unit = code.done.countDown()

	/** Adds text to the output; flush shows it. */
	def write(s : String) : Unit = out.print(s)

	/** Shows the output written so far in the view. */
	def flush() : Unit = {
		writer.flush()
		val s = bytes.synchronized {
			val text = bytes.toString("UTF-8")
			bytes.reset()
			text
		}
		if (!s.isEmpty) { lineStart = s.endsWith("\n"); replView.appendOutput(s) }
	}

	/** Stops the REPL; flush shows what was written before. */
	def close(flush : Boolean) : Unit = {
		if (flush) this.flush()
		worker.interrupt()
	}

	private def run() : Unit = {
		try {
			while (true) {
				val code = queue.take()
				current = code
				if (code.echo) {
					write((if (lineStart) "" else "\n") + "scala> " + code.text + "\n")
					flush()
				}
				try {
					if (beforeCommand(code)) {
						Console.withOut(out) { Console.withErr(out) { intp.interpret(code.text) } }
						markCodeDone(code)
					}
				} catch {
					case e : Exception =>
						write(e + "\n")
						markCodeDone(code)
				}
				flush()
				code.done.await()
			}
		} catch {
			case _ : InterruptedException =>
		} finally {
			intp.close()
		}
	}
}
