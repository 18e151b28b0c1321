// Stand-in for the analysis engine's element sets (com.garravik.atlas.core.db.set).
package com.garravik.atlas.core.db.set;

import com.garravik.atlas.core.db.graph.GraphElement;

/**
 * A set of graph elements.
 */
public interface AtlasSet<E extends GraphElement> extends Iterable<E> {

	/** Adds the element; @return whether it was new */
	boolean add(E element);

	/** Adds every element of the other set. */
	void addAll(AtlasSet<? extends E> other);

	/** @return whether the set holds the element */
	boolean contains(Object element);

	/** @return the number of elements */
	long size();

	/** @return whether the set is empty */
	boolean isEmpty();

	/** @return the first element, or null if the set is empty */
	E getFirst();

	/** @return the elements of this set that carry the tag */
	AtlasSet<E> tagged(String tag);
}
