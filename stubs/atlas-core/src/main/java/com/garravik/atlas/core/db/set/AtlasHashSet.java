// Stand-in for the analysis engine's element sets (com.garravik.atlas.core.db.set): a hash set in insertion order.
package com.garravik.atlas.core.db.set;

import com.garravik.atlas.core.db.graph.GraphElement;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * An {@link AtlasSet} kept in insertion order; equal to another such set with the same elements.
 */
public class AtlasHashSet<E extends GraphElement> implements AtlasSet<E> {
	private final LinkedHashSet<E> set = new LinkedHashSet<E>();

	@Override
	public boolean add(E element) {
		return set.add(element);
	}

	@Override
	public void addAll(AtlasSet<? extends E> other) {
		for (E e : other) {
			set.add(e);
		}
	}

	@Override
	public boolean contains(Object element) {
		return set.contains(element);
	}

	@Override
	public long size() {
		return set.size();
	}

	@Override
	public boolean isEmpty() {
		return set.isEmpty();
	}

	@Override
	public E getFirst() {
		return set.isEmpty() ? null : set.iterator().next();
	}

	@Override
	public AtlasSet<E> tagged(String tag) {
		AtlasHashSet<E> result = new AtlasHashSet<E>();
		for (E e : set) {
			if (e.taggedWith(tag)) {
				result.add(e);
			}
		}
		return result;
	}

	@Override
	public Iterator<E> iterator() {
		return set.iterator();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AtlasHashSet && set.equals(((AtlasHashSet<?>) o).set);
	}

	@Override
	public int hashCode() {
		return set.hashCode();
	}

	@Override
	public String toString() {
		return set.toString();
	}
}
