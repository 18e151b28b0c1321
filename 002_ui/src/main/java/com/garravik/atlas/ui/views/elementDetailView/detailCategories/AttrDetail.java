package com.garravik.atlas.ui.views.elementDetailView.detailCategories;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.StyledString;

import com.garravik.atlas.core.db.graph.GraphElement;

/**
 * An attribute of a graph element, shown as "key = value".
 */
public class AttrDetail extends Detail {
	private final String key;
	private final Object value;

	private AttrDetail(GraphElement parent, String key, Object value) {
		super(parent);
		this.key = key;
		this.value = value;
	}

	/** Returns a row for each attribute of the element. */
	public static Collection<? extends Detail> getAttributes(GraphElement ge) {
		List<AttrDetail> rows = new ArrayList<AttrDetail>();
		for (Map.Entry<String, Object> a : ge.attr().entrySet())
			rows.add(new AttrDetail(ge, a.getKey(), a.getValue()));
		return rows;
	}

	@Override
	public void updateStyledString(StyledString string) {
		string.append(key);
		string.append(" = " + value, StyledString.QUALIFIER_STYLER); //$NON-NLS-1$
	}
}
