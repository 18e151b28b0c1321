// Stand-in for the analysis engine's mapping filters (com.garravik.atlas.core.index.filter): one filter.
package com.garravik.atlas.core.index.filter;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * A filter on the names of what is mapped: a pattern, the text the user typed and how it is read.
 * Filters are equal when their text and flags are.
 */
public class IndexFilter implements Comparable<IndexFilter> {
	private final Pattern pattern;
	private final String displayText;
	private final boolean regex, caseSensitive;

	/** Creates the filter. */
	public IndexFilter(Pattern pattern, String displayText, boolean isRegex, boolean isCaseSensitive) {
		this.pattern = pattern;
		this.displayText = displayText;
		this.regex = isRegex;
		this.caseSensitive = isCaseSensitive;
	}

	/** @return the compiled pattern */
	public Pattern getPattern() {
		return pattern;
	}

	/** @return the text the user typed */
	public String getDisplayText() {
		return displayText;
	}

	/** @return the text with how it is read, e.g. "a.*b (regex, case sensitive)" */
	public String getDisplayTextWithAttr() {
		if (!regex && !caseSensitive) {
			return displayText;
		}
		return displayText + " (" + (regex ? "regex" + (caseSensitive ? ", " : "") : "")
				+ (caseSensitive ? "case sensitive" : "") + ")";
	}

	/** @return whether the text is a regular expression (else a pattern with * and ?) */
	public boolean isRegex() {
		return regex;
	}

	/** @return whether matching is case sensitive */
	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	@Override
	public int compareTo(IndexFilter o) {
		return getDisplayTextWithAttr().compareTo(o.getDisplayTextWithAttr());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IndexFilter && displayText.equals(((IndexFilter) o).displayText)
				&& regex == ((IndexFilter) o).regex && caseSensitive == ((IndexFilter) o).caseSensitive;
	}

	@Override
	public int hashCode() {
		return Objects.hash(displayText, regex, caseSensitive);
	}
}
