package de.obmerex.util;

import java.util.Iterator;

/**
 * Filter iterator, which allows to filter another iterator for a given class.
 * 
 * @param <E>
 *            The type of the iterated objects.
 */
public class ClassFilterIterator<E> implements Iterator<E> {

	/**
	 * The base iterator.
	 */
	final private FilterIterator<? super E> iterator;

	/**
	 * The class for which to filter.
	 */
	final private Class<E> cls;

	/**
	 * @param iterator
	 *            The iterator through which to filter.
	 * @param cls
	 *            The class for which to filter.
	 */
	public ClassFilterIterator(final Iterator<? super E> iterator,
			final Class<E> cls) {
		// The filter keeps only instances of cls. Since isInstance is false for null, null
		// elements are always skipped.
		this.iterator = new FilterIterator<Object>(iterator) {
			
			@Override
			protected boolean accept(final Object possibleNext) {
				return cls.isInstance(possibleNext);
			}
		};
		this.cls = cls;
	}

	/**
	 * Factory method which allows to omit explicitely stating the type
	 * variable.
	 * 
	 * @return Iterator which iterates through the objects contained in the
	 *         iterable filtered by the given class,
	 */
	public static <E> Iterator<E> get(final Iterator<? super E> iterator,
			final Class<E> cls) {
		return new ClassFilterIterator<E>(iterator, cls);
	}

	/**
	 * @return <code>true</code> if there is another element in the iteration,
	 *         <code>false</code> otherwise.
	 */
	public boolean hasNext() {
		// This delegates to the filter's prefetch. It may consume any number of non-matching
		// elements from the base iterator before it answers.
		return iterator.hasNext();
	}

	/**
	 * @return Next object which is an instance of the filtered class. Throws
	 *         {@link java.util.NoSuchElementException} if there are no more
	 *         elements in the iterator.
	 */
	public E next() {
		// The cast cannot fail, because the filter admitted only instances of cls. It converts the
		// wildcard-typed element to E without an unchecked cast.
		return cls.cast(iterator.next());
	}

	/**
	 * Throws {@link UnsupportedOperationException}.
	 */
	public void remove() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return A string representation of the filter iterator and the class for
	 *         which is filtered.
	 */
	@Override
	public String toString() {
		return "Class " + cls.getName() + " " + iterator.toString();
	}
}
