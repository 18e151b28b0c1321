package com.garravik.atlas.ui.shell.commandHistory;

import com.garravik.atlas.ui.shell.evaluator.CodeSegment;

import java.util.List;

/**
 * Interface whose implementation will be used by the AtlasConsoleView and
 * FieldEditors that require the concept of a
 * history.
 * 
 * <br />
 * It is assumed that programmatically the manipulation of the history stored will take place upon addition. Since there
 * is no front-end capability to do so apart from adding, it can be the implementors decision to change or not.
 * 
 */
public interface IAtlasShellHistoryProvider {

	/**
	 * Gets the complete command history that should be translated to
	 * History Field if any.
	 * 
	 * @return The complete command history (like a nano BASH history file).
	 */
	public List<String> getCommandHistory();

	/**
	 * Returns the previous command from the history, given a specified
	 * traversalPointer.
	 * 
	 * @return The previous command
	 */
	public String getPrevInHistory();

	/**
	 * Returns the next command from the history, given a specified
	 * traversalPointer.
	 * 
	 * @return The next command
	 */
	public String getNextInHistory();

	/**
	 * Returns the current command, given a specified traversalPointer.
	 * 
	 * @return The current command
	 */
	public String getCurrentInHistory();

	/**
	 * Complete History in a formatted manner is saved into the given location.
	 * @param file The path of the file where history needs to be saved into
	 */
	public void saveHistory(String file);
	
	/**
	 * Saves the history to a local file within the Atlas Shell plugin's state location. 
	 */
	public void saveHistory();
	
	/**
	 * Loads the history from a local file within the Atlas Shell plugin's state location. 
	 */
	public void loadHistory();
	
	/**
	 * Gets a list of extensions of the files that the implementation supports
	 * Used by the FileEditor to specify which files to show.
	 * 
	 * @return A list of the extensions that the implementation uses. Due
	 *         to the strict nature of the OS, only "*.extension" is supported.
	 *         'Save as' will also use the first element as default extension
	 *         if none is provided.
	 */
	public String[] getSupportedFileExtensions();

	/**
	 * Adds the code to the history
	 * 
	 * @param code
	 *            The code to be added to the history
	 */
	public void addToHistory(CodeSegment code);

	
	/**
	 * Clears any remembered history. Does not mean the view will actually
	 * clear the history.
	 */
	public void clearHistory();
		
	
}
