/*
 * Presents the keys of a map as a set. Each element is stored as a key mapped to Boolean.TRUE, and
 * every operation goes straight to that map. The set keeps no state besides the map, so changes
 * made to the map directly show in the set.
 */
package de.obmerex.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Set backed by a map, whose elements are the keys of that map.
 * 
 * @param <E>
 *            The type of the values contained in the set.
 */
public class SetFromMap<E> extends AbstractSet<E> {

	/**
	 * The map whose keys are the elements of this set.
	 */
	private final Map<E, Boolean> map;

	/**
	 * Creates a new set backed by the given map.
	 * 
	 * @param map
	 *            The map whose keys are the elements of this set.
	 */
	public SetFromMap(final Map<E, Boolean> map) {
		// The given map is kept, not copied, and it holds all of the set's state.
		this.map = map;
	}

	/**
	 * Adds the given element, if it is not already contained.
	 * 
	 * @return <code>true</code> if the set did not contain the element yet.
	 */
	@Override
	public boolean add(final E element) {
		// putIfAbsent keeps the check and the insertion in one step of the backing map.
		return map.putIfAbsent(element, Boolean.TRUE) == null;
	}

	/**
	 * Removes the given element.
	 * 
	 * @return <code>true</code> if the set contained the element.
	 */
	@Override
	public boolean remove(final Object element) {
		// Every stored value is Boolean.TRUE and never null, so a non-null result means the key
		// was present.
		return map.remove(element) != null;
	}

	/**
	 * @return <code>true</code> if the given element is contained in the set.
	 */
	@Override
	public boolean contains(final Object element) {
		return map.containsKey(element);
	}

	/**
	 * @return The number of elements in the set.
	 */
	@Override
	public int size() {
		return map.size();
	}

	/**
	 * @return An iterator over the elements of the set.
	 */
	@Override
	public Iterator<E> iterator() {
		// The key set iterator is returned unwrapped, so its remove() also removes the key from
		// the map and therefore from this set.
		return map.keySet().iterator();
	}

	/**
	 * Removes all of the elements from the set.
	 */
	@Override
	public void clear() {
		map.clear();
	}

}
