/*
 * Supplies the shell's user-facing text. When the class is first loaded, its static block passes
 * the bundle name and this class to Eclipse NLS. NLS then fills each public static String field
 * with the value whose key matches that field's name. Callers read the fields directly, for
 * example Messages.Evaluate.
 */
package com.garravik.atlas.ui.shell.internal.l10n;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * NLS treats this as a base name. It loads messages.properties from this package and any
	 * locale variants, such as messages_de.properties, so the string must match the properties
	 * file's package path.
	 */
	private static final String BUNDLE_NAME = "com.garravik.atlas.ui.shell.internal.l10n.messages"; //$NON-NLS-1$
	/**
	 * The field names are the bundle keys, so renaming a field also means renaming its key in
	 * every properties file.
	 */
	public static String Atlas_Shell_Settings;
	public static String Begin_building_a_query;
	public static String Can_not_initialize_code_segment;
	public static String Clear_Console;
	public static String Clear_the_console;
	public static String Command_not_recognized;
	public static String converts_the_current_selection;
	public static String Current_license_is_not_valid;
	public static String Display_a_query;
	public static String Double_click_to_run;
	public static String Enter_the_plugin_name;
	public static String Error_Can_not_evaluate_incomplete;
	public static String Error_clearing_history;
	public static String Error_creating_evaluator;
	public static String Error_Expecting_a_special_command;
	public static String Error_initializing_evaluator;
	public static String Error_loading_from_initialization_file;
	public static String Error_restarting;
	public static String Evaluate;
	public static String Export_History;
	public static String Extend_and_refine_a_query;
	public static String Failed_to_save_inialization_script;
	public static String File_exists_overwrite;
	public static String Get_some_help_information;
	public static String gives_a_query_containing_workspace;
	public static String Incomplete;
	public static String Indexing_in_progress;
	public static String Init_file_comment;
	public static String Initialization_Script;
	public static String Initializing_Shell_Please_Wait;
	public static String License_has_expired_or_invalid_key;
	public static String List_variables_and_methods;
	public static String Load_History;
	public static String Loading_defaults;
	public static String Manage_shell_dependencies;
	public static String No_history_to_export;
	public static String No_license_information_available;
	public static String no_variables_declared;
	public static String Note_Latest_version_of_the_installed;
	public static String Operation_completed_successfully;
	public static String Operation_failed;
	public static String other_standard_set_operations;
	public static String Overwrite;
	public static String Recognized_special_commands;
	public static String Remap_all_the_Java_code;
	public static String remapWorkspace;
	public static String Restart_Shell;
	public static String Restart_Shell_Changes_need;
	public static String Restart_the_shell;
	public static String Restarting_Atlas_Shell;
	public static String Restore_Defaults;
	public static String selects_a_reverse_call_graph;
	public static String selects_all_methods_named_foo;
	public static String Save_History;
	public static String Shell_Dependencies;
	public static String Show_Initialization_Output;
	public static String Special_commands_start_with;
	public static String Success;
	public static String Terminated;
	public static String Default_Imports_List_comment;
	public static String type_an_expression_or_enter;
	public static String Warning_Multiple_versions;
	public static String Workspace;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * A private constructor blocks instances; all access goes through the static fields.
	 */
	private Messages() {
	}
}
