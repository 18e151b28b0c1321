// Stand-in for the analysis engine's graph (com.garravik.atlas.core): a node or edge with tags and attributes.
package com.garravik.atlas.core.db.graph;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A node or an edge of the graph: an address, tags (strings, in order) and attributes.
 * Elements are equal when they are of the same kind and have the same address.
 */
public abstract class GraphElement {

	/** The ends of an edge. */
	public enum EdgeDirection { FROM, TO }

	/** The edges of a node: incoming or outgoing. */
	public enum NodeDirection { IN, OUT }

	private final Address address;
	final Set<String> tags = new LinkedHashSet<String>();
	final Map<String, Object> attrs = new LinkedHashMap<String, Object>();

	GraphElement(String id) {
		address = new Address(id);
	}

	/** @return the address of this element */
	public Address address() {
		return address;
	}

	/** @return the value of the attribute, or null */
	public Object getAttr(String key) {
		return attrs.get(key);
	}

	/** @return whether this element carries the tag */
	public boolean taggedWith(String tag) {
		return tags.contains(tag);
	}

	/** @return the tags of this element, in the order they were given */
	public Set<String> tags() {
		return Collections.unmodifiableSet(tags);
	}

	/** @return the attributes of this element */
	public Map<String, Object> attr() {
		return Collections.unmodifiableMap(attrs);
	}

	/** Adds the tag; returns this element. */
	public GraphElement tag(String tag) {
		tags.add(tag);
		return this;
	}

	/** Sets the attribute. */
	public void putAttr(String key, Object value) {
		attrs.put(key, value);
	}

	/** @return the node at the given end of an edge; null for a node */
	public GraphElement getNode(EdgeDirection direction) {
		return null;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && address.equals(((GraphElement) o).address);
	}

	@Override
	public int hashCode() {
		return address.hashCode();
	}

	@Override
	public String toString() {
		Object name = attrs.get("XCSG.ModelElement.name");
		return name != null ? name.toString() : address.toString();
	}
}
