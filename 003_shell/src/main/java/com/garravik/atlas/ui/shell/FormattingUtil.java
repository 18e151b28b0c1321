/*
 * Holds the shell's shared UI text, icon and file names, preference keys and special-command
 * strings as static constants, plus a lazily created set of SWT colors. The constants built from
 * Messages are resolved once, when the class loads, so they keep that localized text for the life
 * of the class. The color getters need a single instance made by intialize(Device) and then
 * fetched through INSTANCE(). Each custom color is created on that device the first time it is
 * asked for and then reused, while white and black come from the current Display's system colors.
 */
package com.garravik.atlas.ui.shell;

import com.garravik.atlas.ui.shell.internal.l10n.Messages;
import com.garravik.atlas.ui.util.FontUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;

/**
 * Formatting Util class for Atlas shell<br>
 * It also contains a private class for color constants
 * 
 *
 */
public class FormattingUtil {

	/**
	 * Plain file name with no folder; InterpreterProjectPropertiesUtil.getInitFile appends it to a
	 * project's location to find the init script.
	 */
	public static final String SHELL_INITIALIZATION_FILE_NAME = "shellInit.scala"; 
	
	public static final String EXPORT_HISTORY_TITLE = Messages.Export_History;
	public static final String PLUGIN_IMPORTS_TITLE = Messages.Shell_Dependencies;
	public static final String INIT_SCRIPT_TITLE = Messages.Initialization_Script;
	public static final String SETTINGS_DIALOG_TITLE = Messages.Atlas_Shell_Settings;
	public static final String SETTINGS_DIALOG_MSG = Messages.Manage_shell_dependencies;
	public static final String CLEAR_HISTORY_TITLE = Messages.Clear_Console;
	public static final String ATLAS_SHELL_TITLE = "Atlas Shell";
	public static final String EVALUATE_LABEL = Messages.Evaluate;
	public static final String RESTART_SHELL_TITLE = Messages.Restart_Shell;
	
	public static final String EXPORT_HISTORY_ICON_FILE_NAME = "export.png";
	public static final String TERM_RELAUNCH_ICON_FILE_NAME = "terminateRestart.gif";
	public static final String CLEAR_ICON_FILE_NAME = "clearIcon.gif";
	public static final String SETTINGS_ICON_FILE_NAME = "settingsIcon.png";
	public static final String ICONS_FOLDER_NAME = "icons";
	public static final String ATLAS_LOGO_FILE_NAME = "atlas_logo.png";
	
	public static final String NO_HISTORY_NOTIFICATION_MSG = Messages.No_history_to_export;
	public static final String OVERWRITE_MSG_TITLE = Messages.Overwrite;
	public static final String OVERWRITE_MSG = Messages.File_exists_overwrite ;
	/**
	 * A trailing newline is added so that text printed after this message starts on its own line.
	 */
	public static final String INITIALIZING_SHELL_MSG = Messages.Initializing_Shell_Please_Wait + "\n";
	public static final String RERUN_CMD_HELP_TEXT = Messages.Double_click_to_run;
	public static final String CODE_SEGMENT_NULL_INPUT_CMD_ERR_MSG = Messages.Can_not_initialize_code_segment;
	public static final String NO_VARS_DECLARED_MSG = Messages.no_variables_declared;
	public static final String ERR_CLEARING_HISTORY_MSG = Messages.Error_clearing_history + "\n";
	public static final String ERR_RESTARTING_MSG = Messages.Error_restarting + "\n";
	public static final String INCOMPLETE_CMD_ERR_MSG = Messages.Error_Can_not_evaluate_incomplete;
	/**
	 * Two newlines end the message, leaving a blank line after it in the output.
	 */
	public static final String SUCCESS_MSG = Messages.Operation_completed_successfully + "\n\n";
	public static final String INCOMPLETED_MSG = Messages.Operation_failed + "\n\n";
	public static final String DUPLICATE_PLUGINS_MESSAGE = Messages.Warning_Multiple_versions;
	public static final String WORKSPACE_HINT = Messages.Workspace;
	
	/**
	 * Name prefix for the thread that evaluates commands; the next constant is the prefix for the
	 * thread that starts the evaluator.
	 */
	public static final String EVALUATOR_THREAD_PREFIX= "AtlasShellCommandEvaluator";
	public static final String EVALUATOR_START_THREAD_PREFIX= "AtlasShellEvaluatorStarter";
	
	public static final String RESTART_JOB_DISPLAY_NAME = Messages.Restarting_Atlas_Shell;
	
	public static final String RESTORE_DEFAULTS_TITLE = Messages.Restore_Defaults;
	public static final String TERMINATED_MSG = Messages.Terminated;
	
	public static final String RESTART_CHECK_BOX_MSG = Messages.Restart_Shell_Changes_need;
	
	public static final String PLUGIN_IMPORT_SEARCH_HELP_TEXT = Messages.Enter_the_plugin_name;
	public static final String PLUGIN_IMPORT_LATEST_LOAD_NOTIFICATION = Messages.Note_Latest_version_of_the_installed;
	public static final String INDEXING_IN_PROGRESS_MSG = Messages.Indexing_in_progress;
	public static final String SHOW_INIT_OUTPUT_TITLE = Messages.Show_Initialization_Output;
	
	public static final String ERR_SAVING_INIT_FILE = Messages.Failed_to_save_inialization_script;
	/**
	 * Two localized messages joined by a newline, so the second one shows on its own line.
	 */
	public static final String ERR_LOADING_FROM_INIT_FILE = Messages.Error_loading_from_initialization_file + "\n" + Messages.Loading_defaults;
	public static final String ERR_CREATING_EVALUATOR = Messages.Error_creating_evaluator;
	public static final String ERR_INITIALIZING_EVALUATOR = Messages.Error_initializing_evaluator;
	public static final String ERR_INVALID_SPL_COMMAND = Messages.Error_Expecting_a_special_command;
	
	// license messages
	public static final String NO_LIC_MSG = Messages.No_license_information_available;
	public static final String LIC_EXPIRED_MSG = Messages.License_has_expired_or_invalid_key;
	public static final String INVALID_LIC_MSG = Messages.Current_license_is_not_valid;

	public static final String JAVA_NATURE_ID = "org.eclipse.jdt.core.javanature";
	
	// preference keys
	public static final String KEY_SHOW_INIT_OUTPUT = "com.garravik.atlas.ui,shell.showInitOutput";
	/**
	 * Separator string kept next to KEY_SHOW_INIT_OUTPUT.
	 */
	public static final String KEY_SHOW_INIT_OUTPUT_SEPARATOR = "__";
	/**
	 * Font definition id passed to FontUtil by getPreferredFont.
	 */
	public static final String FONT_DEFINITION_ID = "com.garravik.atlas.shellFont";
	// class members
	public static final int MIN_TRIES_FOR_SHUTDOWN = 6;
	public static final long WAIT_TIME_BEFORE_RESPAWN = 500L;
	
	// special commands
	public static final String SPL_CMD_RESTART = ":restart";
	public static final String SPL_CMD_HELP = ":help";
	public static final String SPL_CMD_CLEAR = ":clear";
	public static final String SPL_CMD_LST_VARS = ":listvars";
	public static final String SPL_CMD_INFO_REQUEST_CMD = ":";
	/**
	 * The help command string is bound into the localized hint, so the hint always shows the value
	 * of SPL_CMD_HELP.
	 */
	public static final String HELP_HINT = Messages.bind(Messages.type_an_expression_or_enter, SPL_CMD_HELP);
	/**
	 * Multi-line help text that mixes localized sentences with literal shell examples; the runs of
	 * tabs line each example up with its description column.
	 */
	public static final String HELP_DETAILED_TEXT = "\n" + Messages.Remap_all_the_Java_code +"\n" + Messages.remapWorkspace
			+"\n\n" + Messages.Begin_building_a_query +"\n"
			+"var u = universe \t\t\t\t\t\t\t\t\t\t"+Messages.gives_a_query_containing_workspace+"\n"
			+"typeSelect(package:String, typeName:String)\n"
			+"methodSelect(package:String, declaringType:String, methodName:String)\n"
			+"fieldSelect(package:String, declaringType:String, fieldName:String)\n"
			+"selected() \t\t\t\t\t\t\t\t\t\t\t\t"+Messages.converts_the_current_selection+"\n"
			+"\n"+Messages.Extend_and_refine_a_query+"\n"
			+"var f = universe.methods(\"foo\") \t\t\t\t\t\t"+Messages.selects_all_methods_named_foo+"\n"
			+"var g = edges(Edge.CALL).reverse(f) \t\t\t\t\t"+Messages.selects_a_reverse_call_graph+"\n"
			+"f = f.union(g) \t\t\t\t\t\t\t\t\t\t\t"+Messages.other_standard_set_operations+"\n"
			+"\n"+Messages.Display_a_query+"\n"
			+"show(q)\n"
			+"show(q, title = \"Graph 1\", extend = false)\n"
			+"\n" + Messages.Special_commands_start_with +"\n";
	
	public static final String SPL_CMD_ERROR_MSG = Messages.Command_not_recognized;
	/**
	 * Lists each special command with its localized description, one per line; it is built from
	 * the SPL_CMD_* constants so it stays in step with them.
	 */
	public static final String SPECIAL_CMDS_INFO_MSG = Messages.Recognized_special_commands + "\n"
															+ SPL_CMD_HELP +"\t\t\t\t"+Messages.Get_some_help_information +"\n" 
															+ SPL_CMD_RESTART+"\t\t\t"+ Messages.Restart_the_shell +"\n"
															+ SPL_CMD_CLEAR+"\t\t\t\t"+ Messages.Clear_the_console +"\n"
															+ SPL_CMD_LST_VARS + "\t\t\t"+Messages.List_variables_and_methods;
	
	/**
	 * Computed once at class load from the localized rerun help text, so it matches the length of
	 * that text in the active language.
	 */
	public static final int RERUN_CMD_HELP_TEXT_LEN = RERUN_CMD_HELP_TEXT.length();
	
	// initialization force
	private static FormattingUtil formattingUtil = null;
	/**
	 * Device on which every custom Color in this class is created; it is set only by the
	 * constructor.
	 */
	private Device device;
	/**
	 * Message used for every IllegalStateException raised when the singleton or its device is
	 * missing.
	 */
	private static final String NON_INITIALIZATION_ERROR = "Initialize FormattingUtil first";

	// color objects
	private Color colCompCodeBkg = null;
	private Color colRunningCodeBkg = null;
	private Color colCodeForeGround = null;
	private Color colErrForeGround = null;
	private Color colHistory = null;
	private Color colWhite = null;
	private Color colHighlightDup = null;
	private Color colBlack = null;
	private Color colInProgessForeground = null;
	
	
	/**
	 * Private so the only way to get an instance is intialize followed by INSTANCE().
	 */
	private FormattingUtil(Device device){
		this.device=device;
	}
	
	/**
	 * Only the first call creates the instance; later calls are ignored, so their device is not
	 * used.
	 */
	public static void intialize(Device device){
		if(formattingUtil==null){
			formattingUtil = new FormattingUtil(device); 
		}
	}
	
	/**
	 * Throws IllegalStateException until intialize has been called, so callers must initialize
	 * before using any color getter.
	 */
	public static FormattingUtil INSTANCE(){
		if(formattingUtil == null)
			throw new IllegalStateException(NON_INITIALIZATION_ERROR);
		return formattingUtil;
	}
	
	/**
	 * Return the completed code background color
	 * @return	completed code background color object
	 */
	public Color getColCompCodeBkg(){
		// Same guard as INSTANCE(); a null device passed to intialize also fails here.
		if((device==null) || (formattingUtil==null))
			throw new IllegalStateException(NON_INITIALIZATION_ERROR);
		// Created on first use and cached, so every later call returns the same Color object.
		if (colCompCodeBkg == null)
			colCompCodeBkg = new Color(device, ColorConstantsUtil.COLOR_COMPLETED_CODE_BKG);
		
		return colCompCodeBkg;
	}
	
	/**
	 * Return the running code background color
	 * @return	running code background color object
	 */
	public Color getColRunningCodeBkg(){
		if((device==null) || (formattingUtil==null))
			throw new IllegalStateException(NON_INITIALIZATION_ERROR);
		if (colRunningCodeBkg == null)
			colRunningCodeBkg = new Color(device, ColorConstantsUtil.COLOR_RUNNING_CODE_BKG);
		
		return colRunningCodeBkg;
	}
	
	/**
	 * Return the given code foreground color
	 * @return	given code foreground color object
	 */
	public Color getColCodeForeGround(){
		if((device==null) || (formattingUtil==null))
			throw new IllegalStateException(NON_INITIALIZATION_ERROR);
		if (colCodeForeGround == null)
			colCodeForeGround = new Color(device, ColorConstantsUtil.COLOR_CODE_FOREGROUND);
		
		return colCodeForeGround;
	}

	/**
	 * Return the error foreground color
	 * @return	error foreground color object
	 */
	public Color getColErrorForeGround(){
		if((device==null) || (formattingUtil==null))
			throw new IllegalStateException(NON_INITIALIZATION_ERROR);
		if (colErrForeGround == null)
			colErrForeGround = new Color(device, ColorConstantsUtil.COLOR_ERR_FOREGROUND);
		
		return colErrForeGround;
	}

	/**
	 * Return the history color
	 * @return history color object
	 */
	public Color getColHistory(){
		if((device==null) || (formattingUtil==null))
			throw new IllegalStateException(NON_INITIALIZATION_ERROR);
		if (colHistory == null)
			colHistory = new Color(device, ColorConstantsUtil.COLOR_HISTORY);
		
		return colHistory;
	}

	/**
	 * Returns the In Progress Foreground color
	 * @return	inProgressforeground color
	 */
	public Color getColInProgressForeground(){
		if((device==null) || (formattingUtil==null))
			throw new IllegalStateException(NON_INITIALIZATION_ERROR);
		if (colInProgessForeground == null)
			colInProgessForeground = new Color(device, ColorConstantsUtil.COLOR_INPROGRESS_FORE);
		
		return colInProgessForeground;
	}
	/**
	 * Returns the white color
	 * @return	white color
	 */
	public Color getColWhite(){
		if (colWhite == null)
			colWhite = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
		
		return colWhite;
	}
	
	/**
	 * Returns the black color
	 * @return	black color
	 */
	public Color getColBlack(){
		if (colBlack == null)
			colBlack = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
		
		return colBlack;
	}	

	/**
	 * Returns the highlight duplicate color
	 * @return	highlight duplicate color
	 */
	public Color getColHighlightDup(){
		if((device==null) || (formattingUtil==null))
			throw new IllegalStateException(NON_INITIALIZATION_ERROR);
		// Built from COLOR_LIGHT_RED, which is a plain red (250, 0, 0).
		if (colHighlightDup == null)
			colHighlightDup = new Color(device, ColorConstantsUtil.COLOR_LIGHT_RED);
		
		return colHighlightDup;
	}	
	
	/**
	 * Returns the disabled text field color
	 * @return	completed code background color
	 */
	public Color getColDisabledTextField(){
		// Returns the same cached Color object as the completed-code background, so both always
		// match.
		return getColCompCodeBkg();
	}
	
	
	/**
	 *  Returns the preferred font set from preference store.
	 * @return	preferred font for jface 
	 */
	public static Font getPreferredFont(){
		// Delegates to FontUtil with this shell's font definition id.
		return FontUtil.getPreferredFont(FONT_DEFINITION_ID);
	}
	
	/**
	 * set margins of specified grid layout to zero
	 */
	public static void initializeMarginsToZero(GridLayout gridLayout) {
		// All six margins are cleared; in GridLayout marginHeight and marginWidth are added on top
		// of the per-side margins, so clearing only the sides would still leave a gap.
		gridLayout.marginBottom = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
	}
	
	/**
	 * RGB values used by the lazy color getters; only the RGB descriptions are stored here, and
	 * the Color objects are made on the device.
	 */
	private static class ColorConstantsUtil{
		// top part of the shell - with single row for each command
		static final RGB COLOR_COMPLETED_CODE_BKG = new RGB(230, 230, 230);
		/**
		 * Background for a command row while it is running; the completed background above it is a
		 * light grey (230, 230, 230).
		 */
		static final RGB COLOR_RUNNING_CODE_BKG = new RGB(158, 255, 176);
		static final RGB COLOR_CODE_FOREGROUND = new RGB(64,0,128);
		static final RGB COLOR_ERR_FOREGROUND = new RGB(128,0,64);
		static final RGB COLOR_HISTORY = new RGB(150, 150, 150);
		static final RGB COLOR_LIGHT_RED = new RGB(250, 0, 0);
		/**
		 * Foreground used by getColInProgressForeground.
		 */
		static final RGB COLOR_INPROGRESS_FORE = new RGB(46, 139, 87);
	}
}
