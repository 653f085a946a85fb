package de.obmerex.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * General filter iterator.
 * 
 * Filters all elements from the iterator identified by the abstract method
 * {@link #accept(Object)}.
 * 
 * @param <E>
 *            The type of the iterated objects.
 */
public abstract class FilterIterator<E> implements Iterator<E> {

	/**
	 * The iterator through which this filter iterator filters.
	 */
	private final Iterator<? extends E> iterator;

	/**
	 * <code>true</code> if and only if an element has been pre-fetched.
	 */
	private boolean fetched;

	/**
	 * The next element for the next call to {@link #next()}, if any.
	 */
	private E next;

	/**
	 * Called to determine if the given value should be returned by
	 * {@link #next()}.
	 * 
	 * @param element
	 *            The element to filter.
	 * @return <code>true</code> if and only if the element should be returned
	 *         by {@link #next()}.
	 */
	protected abstract boolean accept(E element);

	/**
	 * Constructs a new filter iterator wrapping the given iterator.
	 * 
	 * @param iterator
	 *            The iterator through which to filter.
	 */
	public FilterIterator(Iterator<? extends E> iterator) {
		this.iterator = iterator;
	}

	/**
	 * @return <code>true</code> if and only if there are more values to
	 *         iterate.
	 */
	public boolean hasNext() {
		// A prefetched element stays pending until next() takes it, so repeated hasNext calls
		// never advance the base iterator.
		if (fetched) {
			return true;
		}
		// Rejected elements are consumed from the base iterator and cannot be recovered.
		while (iterator.hasNext()) {
			E possibleNext = iterator.next();
			if (accept(possibleNext)) {
				next = possibleNext;
				fetched = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * @return Next value of the iteration. This may throw
	 *         {@link NoSuchElementException} if there are no more values, i.e.
	 *         if {@link #hasNext()} would return <code>false</code> at this
	 *         moment in time.
	 * @throws NoSuchElementException
	 *             If there are no more elements to iterate through.
	 */
	public E next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		} else {
			// Clearing the flag makes the next hasNext fetch a new element. The field still holds
			// the returned element until it is overwritten.
			fetched = false;
			return next;
		}
	}

	/**
	 * Method not implemented.
	 * 
	 * @throws UnsupportedOperationException
	 *             Always
	 */
	public void remove() {
		// After hasNext, the base iterator may already stand past the element last returned by
		// next, so removal through it cannot be mapped to that element.
		throw new UnsupportedOperationException();
	}

	/**
	 * @return String representation of this filter iterator.
	 */
	@Override
	public String toString() {
		return "Filter from " + iterator.toString();
	}

}
