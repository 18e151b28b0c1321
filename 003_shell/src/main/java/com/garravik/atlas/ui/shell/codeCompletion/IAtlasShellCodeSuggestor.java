package com.garravik.atlas.ui.shell.codeCompletion;

import java.util.List;

/**
 * Makes code suggestions from the string up to the current cursor
 * 
 */
public interface IAtlasShellCodeSuggestor {
	/**
	 * <p>
	 * Computes the current suggestion from the input string and the cursor
	 * position.
	 * 
	 * </p>
	 * <p>
	 * The input string can be assumed to contain the entire code block if
	 * it is not prepended (or starting) with '$'. If there is a prepended
	 * "{@literal $}", then, it should be assumed to be referring to code
	 * snippet before the current snippet. If the concept of the current
	 * snippet is not applicable to the implementation, assume that there is a
	 * singular code block.
	 * 
	 * </p>
	 * 
	 * @param text
	 *            The code upto the cursor position
	 * @return The suggestion at the code cursor
	 */
	public String getCurrentSuggestion(String text);

	/**
	 * <p>
	 * Returns the next suggestion.
	 * </p>
	 * 
	 * <p>
	 * Returns the suggestion after {@link #getCurrentSuggestion(String)},
	 * the suggestion when the
	 * input string is empty.
	 * 
	 * </p>
	 * 
	 * @param text
	 *            The code upto the cursor position
	 * @return The suggestion after the given text
	 */
	public String getNextSuggestion(String text);

	/**
	 * <p>
	 * Returns the previous suggestion.
	 * </p>
	 * <p>
	 * Returns the suggestion before {@link #getCurrentSuggestion(String)},
	 * the suggestion when the
	 * input string is empty.
	 * 
	 * </p>
	 * 
	 * @param text
	 *            The code upto the cursor position
	 * @return The suggestion before the given text
	 */
	public String getPrevSuggestion(String text);

	/**
	 * <p>
	 * This should return a list of possible suggestions that may be made from
	 * the given string
	 * 
	 * </p>
	 * <p>
	 * The input string can be assumed to contain the entire code block if
	 * it is not prepended (or starting) with '$'. If there is a prepended
	 * "{@literal $}", then, it should be assumed to be referring to code
	 * snippet before the current snippet. If the concept of the current
	 * snippet is not applicable to the implementation, assume that there is a
	 * singular code block.
	 * </p>
	 * 
	 * @param text
	 *            The code upto the cursor position
	 * @return The possible suggestions for the given text
	 */
	public List<String> getAllSuggestions(String text);
}
