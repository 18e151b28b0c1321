/*
 * Holds the Atlas UI bundle's localised strings as public static fields, which the static
 * initializer fills from the messages properties bundle of this package, so callers read a field
 * directly, as in Messages.In_code_map. Each field is matched to a property key by its exact name,
 * so renaming or adding a field needs the same key in the properties file.
 */
package com.garravik.atlas.ui.internal.l10n;

import org.eclipse.osgi.util.NLS;

/**
 * Localised strings of the Atlas UI bundle, filled by NLS from messages.properties in this package.
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, looked up on the class path with locale suffixes; it
	 * must match this package and the messages.properties file name.
	 */
	private static final String BUNDLE_NAME = "com.garravik.atlas.ui.internal.l10n.messages"; //$NON-NLS-1$
	/**
	 * The fields are not final because NLS assigns them by reflection when the class loads; until
	 * then each is null.
	 */
	public static String Add;
	public static String Add_All_arrow;
	public static String Add_arrow;
	public static String Adding_new_nodes_and_edges;
	public static String Advanced;
	public static String Applying_Project_Settings;
	public static String Atlas_Smart_View_Update_Thread;
	public static String Breadcrumb_View_Manage_Deleted_Items;
	public static String Breadcrumb_View_Update_Thread;
	public static String Browse;
	public static String Case_sensitive;
	public static String Choose_the_projects_that_Atlas_will_map;
	public static String Clear;
	public static String Clear_Pane;
	public static String Close;
	public static String Code_map_is_being_modified_Please_wait;
	public static String Converting;
	public static String Create_filters_to_exclude_or_include_packages;
	public static String Create_or_load_code_map_to_begin_using_Breadcrumb;
	public static String Delete_Selection;
	public static String Deleting_old_edges;
	public static String Deleting_old_nodes;
	public static String Displaying_Graph;
	public static String Displaying_Graph_in_Atlas_Connection_View;
	public static String Displaying_Graph_in_Atlas_Smart_View;
	public static String Do_not_map;
	public static String Eclipse_Memory_Settings;
	public static String Eclipse_ini_Location;
	public static String Eclipse_ini_does_not_exist;
	public static String Edit;
	public static String Element_Detail_View_Update_Thread;
	public static String Exclude;
	public static String File_Count;
	public static String Fit_Graph;
	public static String Filter_pattern;
	public static String Hierarchy;
	public static String Highlights;
	public static String Include;
	public static String In_code_map;
	public static String Initializing;
	public static String Initializing_Breadcrumb_View_Manage_Delete_Window;
	public static String Leaves;
	public static String Loading_Smart_View_scripts;
	public static String Manage_deleted_items;
	public static String Map;
	/**
	 * A key with a class-name prefix is matched by its full name just like the others; the prefix
	 * is part of the key.
	 */
	public static String MappingFiltersDialog_Filter_pattern_description;
	public static String Mapping_Filters;
	public static String Maximum_Memory;
	public static String Maximum_value_is_not_valid;
	public static String Maximum_value_must_be_greater;
	public static String Memory_Update;
	public static String Minimum_Memory;
	public static String Minimum_value_is_not_valid;
	public static String Omissions;
	public static String Open;
	public static String Open_XCSG_Hierarchy;
	public static String Open_XCSG_Wiki;
	public static String Project;
	public static String Project_Map_Settings;
	public static String Reenable;
	public static String Refreshing_Atlas_Connection_View;
	public static String Regular_expression;
	public static String Remove;
	public static String Remove_All_arrow;
	public static String Remove_arrow;
	public static String Remove_selected_items_from_deleted_list;
	public static String Restart_Workbench;
	public static String Roots;
	public static String Save;
	public static String Saving_graph_to;
	public static String Save_and_Re_Map;
	public static String Search_match;
	public static String Search_no_match;
	public static String Set_Recommended;
	public static String Show_Implicit_Tags;
	public static String Swap_Roots_and_Leaves;
	public static String The_current_JVM_memory_settings_do_not_match;
	public static String The_estimated_amount_of_memory;
	public static String The_workbench_must_be_restarted;
	public static String Too_many_elements_to_display;
	public static String Unable_to_save_to_eclipse_ini;
	public static String Unsupported_project_C_multiple;
	public static String Unsupported_project_C_single;
	public static String Unsupported_project_Java_multiple;
	public static String Unsupported_project_Java_single;
	public static String Unsupported_project_other_multiple;
	public static String Unsupported_project_other_single;
	public static String Update_the_memory_settings_for_the_Eclipse_JVM;
	public static String Updating_Element_Detail_View;
	/**
	 * Lower-case names such as this one are kept as they are, since the field name itself is the
	 * lookup key in the properties file.
	 */
	public static String create_folder_map;
	public static String edges;
	public static String initialization_canceled;
	public static String initialization_error;
	public static String nodes;
	public static String relayout_after_closing_group_node;
	public static String script_initializing;
	static {
		// Runs once, when the class is first used: it loads the bundle for the current locale and
		// assigns each public static String field, so every field is set before any caller can
		// read it.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is never instantiated and serves only as a holder of static fields.
	 */
	private Messages() {
	}
}
