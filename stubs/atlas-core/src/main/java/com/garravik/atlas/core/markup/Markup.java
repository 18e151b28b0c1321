// Stand-in for the analysis engine's markup (com.garravik.atlas.core.markup): properties set on queries.
package com.garravik.atlas.core.markup;

import com.garravik.atlas.core.db.graph.Graph;
import com.garravik.atlas.core.db.graph.GraphElement;
import com.garravik.atlas.core.query.Q;
import com.garravik.atlas.core.xcsg.XCSG;

import java.util.ArrayList;
import java.util.List;

/**
 * Markup made of property values set on queries, over an optional base markup. For an element, the base's properties
 * come first, then those set here in order (later settings win).
 */
public class Markup implements IMarkup {

	/** The default markup: edges other than {@link XCSG#Contains} are laid out top to bottom, supertype edges bottom to top. */
	public static final IMarkup DEFAULT_MARKUP = element -> {
		if (element.getNode(GraphElement.EdgeDirection.FROM) == null || element.taggedWith(XCSG.Contains)) {
			return null;
		}
		PropertySet p = new PropertySet();
		p.set(MarkupProperty.EDGE_LAYOUT_DIRECTION, element.taggedWith(XCSG.Supertype)
				? MarkupProperty.LayoutDirection.BOTTOM_TO_TOP : MarkupProperty.LayoutDirection.TOP_TO_BOTTOM);
		return p;
	};

	private final IMarkup base;
	private final List<Setting> settings = new ArrayList<Setting>();

	/** Creates an empty markup. */
	public Markup() {
		this(null);
	}

	/** Creates a markup over the base. */
	public Markup(IMarkup base) {
		this.base = base;
	}

	/** Sets the property to the value for the elements of the query (evaluated when first needed). */
	public synchronized void set(Q q, MarkupProperty key, Object value) {
		settings.add(new Setting(q, key, value));
	}

	@Override
	public synchronized PropertySet get(GraphElement element) {
		PropertySet base = this.base == null ? null : this.base.get(element);
		PropertySet result = new PropertySet();
		if (base != null) {
			result.putAll(base);
		}
		boolean found = base != null;
		for (Setting s : settings) {
			if (s.graph == null) {
				s.graph = s.q.eval();
			}
			if (s.graph.nodes().contains(element) || s.graph.edges().contains(element)) {
				result.set(s.key, s.value);
				found = true;
			}
		}
		return found ? result : null;
	}

	private static final class Setting {
		final Q q;
		final MarkupProperty key;
		final Object value;
		Graph graph;

		Setting(Q q, MarkupProperty key, Object value) {
			this.q = q;
			this.key = key;
			this.value = value;
		}
	}
}
