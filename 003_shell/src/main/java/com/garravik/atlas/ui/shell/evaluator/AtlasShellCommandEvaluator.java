/*
 * Runs Scala commands for the Atlas console through an embedded IMain interpreter and records each
 * outcome as a status and result text on a CodeSegment. createEvaluator must run first: it builds
 * compiler settings from the plugin importer's class loader and classpath and creates the
 * interpreter that every later call uses. All interpreter output goes into one shared byte buffer,
 * reached through the interpreter's PrintWriter, the global Console stream and Console.withOut,
 * and evaluate empties it after each command. initializeEvaluator runs the init script through
 * evaluate and keeps its output for getInitializationOutput.
 */
package com.garravik.atlas.ui.shell.evaluator;

import com.garravik.atlas.core.log.Log;
import com.garravik.atlas.ui.shell.FormattingUtil;
import com.garravik.atlas.ui.shell.InterpreterProjectPropertiesUtil;
import com.garravik.atlas.ui.shell.PluginImporter;
import com.garravik.atlas.ui.shell.evaluator.CodeSegment.CodeSegmentStatus;
import com.garravik.atlas.ui.shell.internal.l10n.Messages;
import com.garravik.atlas.ui.shell.views.AtlasConsoleView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import scala.Console;
import scala.Function0;
import scala.collection.Iterator;
import scala.reflect.internal.Names;
import scala.reflect.internal.Symbols;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxedUnit;
import scala.tools.nsc.Settings;
import scala.tools.nsc.interpreter.IMain;
import scala.tools.nsc.interpreter.Results;
import scala.tools.nsc.settings.MutableSettings;

/**
 * 
 * Scala Command Evaluator Implementation for Atlas Shell. 
 */
public class AtlasShellCommandEvaluator extends AbstractAtlasCommandEvaluator {
	
	/* variables */
	private PluginImporter pluginImportUtil = null;
	private IMain shellInterpreter = null;
	private String initializationOutput = null;
	/**
	 * evaluate compares each interpreter result's toString with this string and INCOMPLETE_STRING;
	 * a result matching neither is reported as a failure.
	 */
	private static final String SUCCESS_STRING = Messages.Success;
	private static final String INCOMPLETE_STRING = Messages.Incomplete;
	/**
	 * Last outcome set by evaluate: SUCCESS_STRING on success, INCOMPLETE_STRING for incomplete
	 * input, errors and exceptions alike; null before the first evaluation.
	 */
	private String status;
	
	/* various output streams */
	private final ByteArrayOutputStream scalaConsoleOutStream = new ByteArrayOutputStream();
	/**
	 * Given to the interpreter as its output writer, so its own reports land in the same buffer as
	 * Console output.
	 */
	private final PrintWriter scalaOut = new PrintWriter(scalaConsoleOutStream);
	
	
	/* various messages */
	private static final String DEFAULT_LST_IMPORT_CMDS = Messages.Default_Imports_List_comment + 
			"\n" +
			InterpreterProjectPropertiesUtil.DEFAULT_INIT + 
			"\n";
	
	/**
	 * Class constructor for the Scala Command Evaluator of the
	 * given console view.
	 * 
	 * @param atlasConsole
	 */
	public AtlasShellCommandEvaluator(AtlasConsoleView atlasConsole){
		super(atlasConsole);
		// Taken once here; createEvaluator reads its class loader and classpath whenever it builds
		// an interpreter.
		pluginImportUtil = atlasConsole.getPluginImportUtil();
	}
	

	@Override
	public String getDefaultInitCommands() {
		return DEFAULT_LST_IMPORT_CMDS;
	}

	@Override
	public boolean createEvaluator() {
		// Settings errors go to ErrorHandler, which discards them.
		Settings settings = new Settings(new ErrorHandler());
		settings.embeddedDefaults(pluginImportUtil.getBundeDelegatingClassLoader());
		// usejavacp adds the running JVM's classpath on top of the embedded defaults.
		settings.usejavacp().v_$eq(true);
		
		String classpath = pluginImportUtil.getClassPath();
		appendClasspath(settings.classpath(), classpath);
		// The plugin classpath is appended to both the classpath and the boot classpath.
		appendClasspath(settings.bootclasspath(), classpath);

		/* initialize shell interpreter */
		shellInterpreter = new IMain(settings, scalaOut);
		// Blocks until compiler setup ends, so isInitializeComplete below reports the final state.
		shellInterpreter.initializeSynchronous();
		// Points scala.Console output at the shared buffer, so text printed outside evaluate is
		// also captured.
		Console.setOut(new PrintStream(scalaConsoleOutStream));
		
		boolean isInitializationComplete = shellInterpreter.isInitializeComplete();

		if (!isInitializationComplete)
			Log.warning("Scala Command Evaluator failed to initialize");

		// A false return leaves the interpreter object in place but not fully initialized.
		return isInitializationComplete;

	}
	
	/**
	 * Append a classpath.
	 * 
	 * @param classpath
	 * @param additionalClasspath
	 */
	private void appendClasspath(final MutableSettings.PathSetting classpath, String additionalClasspath) {
		String existingClasspath = classpath.v();
		// Example on Unix: existing "a.jar" and additional "b.jar" give "a.jar:b.jar"; an empty
		// existing value yields a leading separator.
		classpath.v_$eq(existingClasspath + File.pathSeparatorChar + additionalClasspath);
	}

	
	@Override
	public boolean initializeEvaluator() {
		/* evaluate the init script */
		String initCommands = getInitScript();
		final CodeSegment initScript = new CodeSegment(initCommands);
		// Runs like a user command, so the segment holds failure text if the script fails and the
		// buffer is cleared afterwards.
		evaluate(initScript);

		/* save the initialization output */
		initializationOutput = initScript.getResult();
		scalaConsoleOutStream.reset();

		// True even if the init script failed; failure shows only in initializationOutput.
		return true;
	}

	/**
	 * Function to list all variables defined in the
	 * Scala interpreter session.
	 * 
	 */
	@Override
	public List<String> listVars() {
		
		String symbolDecl = "%s : %s";
		
		// TreeSet sorts the lines alphabetically and drops duplicate entries.
		Set<String> decls = new TreeSet<String>();
		
		Iterator<?> names = shellInterpreter.allDefinedNames().iterator();
		while (names.hasNext()){
			Names.Name name = (Names.Name) names.next();
			Symbols.Symbol sym = shellInterpreter.symbolOfName(name);
			// finalResultType strips parameter lists, so a def taking an Int and returning a
			// String is listed with type String.
			String symType = sym.typeSignature().finalResultType().safeToString();
			String symName = sym.nameString();
			// Example: after val x = 1 this adds "x : Int".
			decls.add(String.format(symbolDecl, symName, symType));
		}
		
		return new ArrayList<String>(decls);
	}
	
	@Override
	public String help(){
		return FormattingUtil.HELP_DETAILED_TEXT;
	}
	
	/**
	 * The classpath argument isn't read here; the outcome is whatever restart returns.
	 */
	@Override
	public boolean updateClasspath(String classpath) {
		/*
		 * We need to restart the Scala command evaluator for any
		 * classpath changes to take effect.
		 */
		return this.restart();
	}
	
	@Override
	public void evaluate(CodeSegment cmd) {
	
		try {
			
			// Console.withOut runs the command with standard output sent to the buffer and
			// restores the previous stream afterwards.
			Results.Result res = Console.withOut(scalaConsoleOutStream, new AtlasShellFunction0(shellInterpreter, cmd.getCommand()));
			
			/* leave the segment alone if the user terminated the evaluation */
			if(cmd.getStatus() != CodeSegmentStatus.TERMINATED){
				
				// On success the result is exactly the text captured for this command.
				if (SUCCESS_STRING.equals(res.toString())){
					setStatus(SUCCESS_STRING);
					cmd.setStatus(CodeSegmentStatus.SUCCESS);
					cmd.setResult(new String (scalaConsoleOutStream.toByteArray()));
				}
				else if (INCOMPLETE_STRING.equals(res.toString())){
					// Incomplete input becomes a failure framed by the incomplete-command message
					// before the output and the closing message after it.
					setStatus(INCOMPLETE_STRING);
					cmd.setStatus(CodeSegmentStatus.FAILURE);
					cmd.setResult(new StringBuilder().append(FormattingUtil.INCOMPLETE_CMD_ERR_MSG).append("\n").
							append(new String(scalaConsoleOutStream.toByteArray())).append("\n").
							append(FormattingUtil.INCOMPLETED_MSG).toString());
				}
				else {
					// Any other result, such as a compile error, also sets INCOMPLETE_STRING but
					// omits the leading error message.
					setStatus(INCOMPLETE_STRING);
					cmd.setStatus(CodeSegmentStatus.FAILURE);
					cmd.setResult(new StringBuilder().append(new String(scalaConsoleOutStream.toByteArray())).append("\n").
							append(FormattingUtil.INCOMPLETED_MSG).toString());
				}	
			}

		} catch (Exception ex){
			
			/* leave the segment alone if the user terminated the evaluation */
			if(cmd.getStatus() != CodeSegmentStatus.TERMINATED){
				setStatus(INCOMPLETE_STRING);
				cmd.setStatus(CodeSegmentStatus.FAILURE);
				// Only the exception message is reported, and a null message appears as the text
				// null; output captured so far is dropped by the reset below.
				cmd.setResult(new StringBuilder().append(ex.getMessage()).append("\n").
						append(FormattingUtil.INCOMPLETED_MSG).toString());
			}
		}
		
		// Runs on every path, including termination, so the next command starts with an empty
		// buffer.
		scalaConsoleOutStream.reset();
	}

	@Override
	public List<CodeSegment> getCommandList() {
		// Returns a copy, so callers cannot change the inherited queue through it.
		return new ArrayList<>(cmdQueue);
	}
	
	/**
	 * Returns the initialization output, making sure it
	 * ends with a new line.
	 */
	@Override
	public String getInitializationOutput() {
		
		// Must follow initializeEvaluator, since the field is null until then; the newline is
		// added to the stored field, so later calls return the same string.
		if (!initializationOutput.endsWith("\n")){		
			initializationOutput += "\n";
		}
		
		return initializationOutput;
	}
	
	/**
	 * 
	 * Function that evaluates the given command in the interpreter.
	 * 
	 */
	private static class AtlasShellFunction0 implements Function0<Results.Result>{

		private final IMain interpreter;
		private final String command;
		
		AtlasShellFunction0(IMain interpreter, String command){
			this.interpreter = interpreter;
			this.command = command;
		}
		
		/* function that executes the given command */
		@Override
		public Results.Result apply() {
			// Called inside Console.withOut, so anything the interpreter prints reaches the
			// redirected stream.
			return interpreter.interpret(this.command);
		}

		/* specialized variants required by Function0; unused */
		public byte apply$mcB$sp() {
			return 0;
		}

		public char apply$mcC$sp() {
			return '\0';
		}

		public double apply$mcD$sp() {
			return 0.0;
		}

		public float apply$mcF$sp() {
			return 0.0F;
		}

		public int apply$mcI$sp() {
			return 0;
		}

		public long apply$mcJ$sp() {
			return 0L;
		}

		public short apply$mcS$sp() {
			return 0;
		}

		public void apply$mcV$sp() {
		}

		public boolean apply$mcZ$sp() {
			return false;
		}
	}
	
	/**
	 * 
	 * Error handler for the Scala compiler settings; ignores all errors. 
	 *
	 */
	private class ErrorHandler extends AbstractFunction1<String, BoxedUnit> {

		@Override
		public BoxedUnit apply(String message) {
			// BoxedUnit.UNIT is the Java form of Scala's unit value, the only return this
			// Function1 shape allows.
			return BoxedUnit.UNIT;
		}
	}
	
	@Override
	public void setStatus(String status) {
		this.status = status;
	}
	
	@Override
	public String getStatus() {
		return status;
	}
}
