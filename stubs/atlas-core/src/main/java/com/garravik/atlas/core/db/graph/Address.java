// Stand-in for the analysis engine's graph (com.garravik.atlas.core): the address (id) of a graph element.
package com.garravik.atlas.core.db.graph;

/**
 * The address of a graph element: its id in the saved index.
 */
public final class Address {
	private final String id;

	Address(String id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Address && id.equals(((Address) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
