/*
 * Adds Atlas-specific behaviour to an Eclipse-hosted Scala interpreter. It registers itself with
 * its console view for tab completion and unregisters when closed. After the base initialisation,
 * it queues the project's configured startup code. Each input first passes through beforeCommand.
 * Text starting with a colon is run as a special command on the UI thread and is never evaluated.
 * Other text triggers an index lookup and is then passed on to the interpreter.
 */
package com.garravik.atlas.java.interpreter.views

import com.garravik.atlas.java.interpreter._
import com.garravik.atlas.scalaide.interpreter._

import org.eclipse.core.runtime.IProgressMonitor
import org.eclipse.core.runtime.IStatus
import org.eclipse.core.runtime.Status
import org.eclipse.jface.preference.IPreferenceStore
import org.eclipse.ui.PlatformUI
import org.eclipse.ui.progress.UIJob

import scala.collection.mutable.ListBuffer
import scala.tools.eclipse.ScalaProject
import scala.tools.nsc.Settings
import com.garravik.atlas.core.indexing.IndexingUtil

object AtlasRepl {
  private val PREFS : IPreferenceStore = Activator.getDefault().getPreferenceStore();

  
  private val DELIM : Character = ';'

  private val COMMANDS = Array(":help", ":restart", ":clear", ":listVars")
  
}

class AtlasRepl(project : ScalaProject, settings : Settings, replView : ReplConsoleView) 
 extends EclipseRepl(project, settings, replView) with Completer
  {

  // Registration happens at construction time and is undone in close.
  replView.registerCompleter(this)
  
  override def close(flush : Boolean) : Unit = {
    super.close(flush)
    replView.removeCompleter(this)
  }
  
  override protected def init() : Unit = {
  	super.init()
  	// Runs after super.init, so the startup code is queued into an already initialised
  	// interpreter.
  	addToQueue(InterpreterProjectPropertiesUtil.getInitCode(project.underlying))
  }
  
  override def beforeCommand(code : CodeSegment) : Boolean = {
    if (code.text.startsWith(":")){
      // special command
      runOnUIThread(
          new Runnable() {
            def run {handleSpecialCommand(code)}
          } )
      // Returning false keeps the colon command out of the interpreter; handleSpecialCommand does
      // the work instead.
      return false // don't pass this text to the interpreter
    }
    else {
      // The index lookup is skipped whenever the text mentions indexWorkspace, for example a bare
      // "indexWorkspace" line.
      if (!code.text.contains("indexWorkspace"))
        IndexingUtil.lookForIndex
      return true // run the text in the interpreter
    }
  }
  
  private def handleSpecialCommand(code : CodeSegment) : Unit = {
    // For example, ": restart " becomes "restart", so spaces after the colon are tolerated.
    val command = code.text.substring(1).trim // ditch the colon
    try {
    	println("special command: " + command)
		// restart and clear return early, so markCodeDone below is not reached for them.
		if (command.equals("restart")){replView.restart; return}
		else if (command.equals("clear")) {replView.clearHistory; return}
		else if (command.equals("help")) 
			{
				write("\nIndex all the Java code in the workspace:\nindexWorkspace\n\nBegin building a query:\nvar u = universe \t\t\t\t\t\t\t\t\t\tgives a query containing the entire workspace\ntypeSelect(package:String, typeName:String)\nmethodSelect(package:String, declaringType:String, methodName:String)\nfieldSelect(package:String, declaringType:String, fieldName:String)\nselected() \t\t\t\t\t\t\t\t\t\t\t\tconverts the current selection in the active Java editor or Atlas graph editor to a query\n\nExtend and refine a query:\nvar f = universe.methods(\"foo\") \t\t\t\t\t\tselects all methods named \"foo\" from the universe\nvar g = edges(Edge.CALL).reverse(f) \t\t\t\t\tselects a reverse call graph, starting from query f\nf = f.union(g) \t\t\t\t\t\t\t\t\t\t\tother standard set operations are also done in this way\n\nDisplay a query:\nshow(q)\nshow(q, title = \"Graph 1\", extend = false)\n\nSpecial commands start with \":\".  Enter \":\" to see a complete list\n");
				flush
			}
		else if (command.equals("listVars")) 
			{
				val defined = intp.definedTerms
				write("Variables and methods defined in this interpreter: " + defined.length )
				defined.foreach(varS => write("\n" + varS))
				flush
			}
		else {
			write("Command not recognized.\n\nRecognized special commands:\n:help \t\t\t\t\t\t Get some help information\n:restart \t\t\t\t\t restart the interpreter\n:clear \t\t\t\t\t\t clear interpreter history\n:listVars \t\t\t\t\t\t list variables and methods defined in this interpreter\n")
			flush
		}
		// Reached after help, listVars or an unrecognised command.
		markCodeDone(code)
    }
    catch {
      // The segment is marked done before the exception is rethrown, so a failing command still
      // completes.
      case x: Exception => {
        markCodeDone(code)
        throw x
      }
    }
  }
  
  /**
   * Prefix match against the colon commands: ":re" yields ":restart", "" yields all four, and "re"
   * yields none because every entry starts with a colon.
   */
  def complete(str : String) : List[String] = {
    val ret = new ListBuffer[String]()
    for (s <- AtlasRepl.COMMANDS){
      if (s startsWith str)
        ret += s
    }
    return ret.toList
  }
  
  def runOnUIThread(r : Runnable) : Unit = {
    // With no active window, the runnable is deferred to a scheduled UIJob; otherwise it runs at
    // once on the calling thread.
    if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null) {
      // the workbench has not yet initialized
      // schedule a UI job instead
      val j : UIJob = new UIJob("") {
          override def runInUIThread(m:IProgressMonitor) : IStatus = {r.run; Status.OK_STATUS}
        }
      j.schedule()
    }
    else {
      // run directly
      r.run
    }
  }
}
