package de.obmerex.util;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator which iterates through an array.
 * 
 * @param <E>
 *            Type of the objects of the array.
 */
public class ArrayIterator<E> implements Iterator<E> {

	/**
	 * The array through which this iterator iterates.
	 */
	private final Object array;

	/**
	 * The index of the next element to return.
	 */
	private int index;

	/**
	 * True if there is another element to iterate through, false otherwise.
	 */
	public boolean hasNext() {
		// A null array counts as empty. Array.getLength also accepts primitive arrays, which is
		// why the field is typed Object rather than E[].
		return (array != null) && (index < Array.getLength(array));
	}

	/**
	 * Returns the next element in the iteration.
	 */
	public E next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		// Array.get boxes primitive elements, so an int array yields Integer values. The cast is
		// unchecked, so a mismatched E fails only where the caller uses the value.
		return (E) Array.get(array, index++);
	}

	/**
	 * Unsupported operation for this data collection.
	 */
	public void remove() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @param array
	 *            Array through which to iterate
	 */
	public ArrayIterator(Object array) {
		this.array = array;
	}

	/**
	 * @param array
	 *            Array through which to iterate
	 */
	public ArrayIterator(E[] array) {
		this.array = array;
	}

	/**
	 * @return A string representation of this iterator through the elements of
	 *         an array.
	 */
	@Override
	public String toString() {
		return "Iterator through " + array;
	}

}
