package com.garravik.atlas.ui.views.elementDetailView.detailCategories;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import com.garravik.atlas.core.db.graph.GraphElement;

/**
 * A row of the Element Detail View below a graph element: one of its attributes or tags.
 */
public abstract class Detail {
	private final GraphElement parent;

	protected Detail(GraphElement parent) {
		this.parent = parent;
	}

	/** Returns the graph element this row belongs to. */
	public Object getParent() {
		return parent;
	}

	/** Returns the icon of the row (none). */
	public Image getIcon() {
		return null;
	}

	/** Appends the label of the row. */
	public abstract void updateStyledString(StyledString string);
}
