package de.obmerex.util;

import java.util.Iterator;

/**
 * Allows to filter an iterable through a base class.
 * 
 * @param <E>
 *            The type of the values.
 */
public class ClassFilterIterable<E> implements Iterable<E> {

	/**
	 * The base object.
	 */
	private final Iterable<? super E> iterable;

	/**
	 * The class for which to filter.
	 */
	private final Class<E> cls;

	/**
	 * @param iterable
	 *            The iterable through which to filter.
	 * @param cls
	 *            The class for which to filter.
	 */
	public ClassFilterIterable(final Iterable<? super E> iterable,
			final Class<E> cls) {
		this.cls = cls;
		this.iterable = iterable;
	}

	/**
	 * Factory method, which allows to omit explicitely stating the type
	 * variable.
	 * 
	 * @param iterable
	 *            The iterable through which to filter.
	 * @param cls
	 *            The class for which to filter.
	 * @return Iterable which iterates through the objects contained in the
	 *         iterable filtered by the given class,
	 */
	public static <E> Iterable<E> get(Iterable<? super E> iterable, Class<E> cls) {
		// The type argument is inferred from cls, so get(list, String.class) gives an Iterable of
		// String without naming the type.
		return new ClassFilterIterable<E>(iterable, cls);
	}

	/**
	 * @return Iterator which iterates through the objects contained in the
	 *         iterable filtered by the class.
	 */
	public Iterator<E> iterator() {
		// Each call wraps a fresh iterator of the base iterable. Filtering is therefore lazy and
		// sees the base contents as they are when iteration runs.
		return new ClassFilterIterator<E>(iterable.iterator(), cls);
	}

	/**
	 * @return A string representation of objects of the class through which
	 *         this iterable filters.
	 */
	public String toString() {
		// This relies on the toString of the class and of the base iterable.
		return "Filter objects of " + cls + " from iterable " + iterable;
	}

}
