/*
 * Checks that ArrayIterator walks object arrays, yields the values of an int array as Integer,
 * treats a null array as empty, and throws at next() past the end and at remove().
 */
package de.obmerex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

/**
 * Tests of {@link ArrayIterator}.
 */
public class ArrayIteratorTest {

	/**
	 * Collects the remaining elements of an iterator.
	 */
	static <E> List<E> rest(final Iterator<E> iterator) {
		// Drains the iterator, so hasNext() is false afterwards; the other test classes reuse it
		// through a static import.
		List<E> result = new ArrayList<E>();
		while (iterator.hasNext()) {
			result.add(iterator.next());
		}
		return result;
	}

	/**
	 * Object, primitive and null arrays are walked to the end.
	 */
	@Test
	public void iteratesObjectPrimitiveAndNullArrays() {
		assertEquals(Arrays.asList("a", "b"), rest(new ArrayIterator<String>(new String[] { "a", "b" })));
		// An int[] is accepted as well, and its values come out boxed as Integer.
		assertEquals(Arrays.asList(1, 2, 3), rest(new ArrayIterator<Integer>(new int[] { 1, 2, 3 })));
		// A null array gives an empty iteration rather than a failure.
		assertFalse(new ArrayIterator<String>(null).hasNext());
	}

	/**
	 * next() past the end and remove() throw.
	 */
	@Test
	public void nextPastEndAndRemoveThrow() {
		Iterator<String> iterator = new ArrayIterator<String>(new String[] { "a" });
		iterator.next();
		// The only element was consumed above, so nothing is left.
		assertThrows(NoSuchElementException.class, () -> iterator.next());
		assertThrows(UnsupportedOperationException.class, () -> iterator.remove());
	}

}
