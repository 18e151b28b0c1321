// Stand-in for the analysis engine's markup (com.garravik.atlas.core.markup): the properties of one element.
package com.garravik.atlas.core.markup;

import java.util.EnumMap;

/**
 * Drawing properties of one element.
 */
public class PropertySet {
	private final EnumMap<MarkupProperty, Object> values = new EnumMap<MarkupProperty, Object>(MarkupProperty.class);

	/** @return the value of the property, or null */
	public Object get(MarkupProperty key) {
		return values.get(key);
	}

	/** Sets the value of the property. */
	public void set(MarkupProperty key, Object value) {
		values.put(key, value);
	}

	/** Copies every property of the other set into this one (the other's values win). */
	void putAll(PropertySet other) {
		values.putAll(other.values);
	}
}
