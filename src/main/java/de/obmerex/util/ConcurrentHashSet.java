package de.obmerex.util;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Set which allows concurrent access, backed by a hash map.
 * 
 * @param <T>
 *            The type of the values contained in the set.
 */
public class ConcurrentHashSet<T> extends SetFromMap<T> {

	/**
	 * Creates a new concurrent hash set with default initial capacity.
	 */
	public ConcurrentHashSet() {
		super(new ConcurrentHashMap<>());
	}

	/**
	 * Creates a new concurrent hash set with the given initial capacity.
	 * 
	 * @param initialCapacity
	 *            The initial capacity of the backing map.
	 * 
	 */
	public ConcurrentHashSet(final int initialCapacity) {
		super(new ConcurrentHashMap<>(initialCapacity));
	}

	/**
	 * Creates a new concurrent hash set with given initial capacity,
	 * concurrency level and load factor.
	 * 
	 * For details, see {@link ConcurrentHashMap}.
	 * 
	 * @param initialCapacity
	 *            The initial capacity of the backing map.
	 * @param loadFactor
	 *            The load factor of the backing map.
	 * @param concurrencyLevel
	 *            The estimated number of concurrently updating threads.
	 */
	public ConcurrentHashSet(int initialCapacity, float loadFactor,
			int concurrencyLevel) {
		super(new ConcurrentHashMap<>(initialCapacity, loadFactor, concurrencyLevel));
	}

	/**
	 * Creates a new hash set with the same elements as the given collection,
	 * with a capacity calculated to accommodate them at a load factor of 0.75.
	 * 
	 * @param collection
	 *            The collection which the set contains initially.
	 */
	public ConcurrentHashSet(final Collection<? extends T> collection) {
		// The capacity is chosen so the collection fits below a load factor of 0.75, with a floor
		// of 11. For example, 30 elements give 30 / 0.75 + 1 = 41, and an empty collection gives
		// 11.
		this(Math.max((int) (collection.size() / 0.75F) + 1, 11));
		// Elements are added after the map exists, so the set starts with room for all of them.
		this.addAll(collection);
	}

}
