// Stand-in for the analysis engine's script results (com.garravik.atlas.core.script): a query with its markup.
package com.garravik.atlas.core.script;

import com.garravik.atlas.core.markup.IMarkup;
import com.garravik.atlas.core.markup.Markup;
import com.garravik.atlas.core.query.Q;

/**
 * The result of a script: a query and the markup to show it with.
 */
public class StyledResult implements Cloneable {
	private final Q result;
	private final IMarkup markup;

	/** Creates the result. */
	public StyledResult(Q result, IMarkup markup) {
		this.result = result;
		this.markup = markup;
	}

	/** @return the query */
	public Q getResult() {
		return result;
	}

	/** @return the markup */
	public IMarkup getMarkup() {
		return markup;
	}

	/** @return a copy whose markup is a new {@link Markup} over this one's, so changes to it leave this result alone */
	@Override
	public StyledResult clone() {
		return new StyledResult(result, new Markup(markup));
	}
}
