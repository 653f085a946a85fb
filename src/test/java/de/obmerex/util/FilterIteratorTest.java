/*
 * Checks FilterIterator with an even-number rule, and the class filters that keep only instances
 * of a given class, both over an iterator and over an iterable.
 */
package de.obmerex.util;

import static de.obmerex.util.ArrayIteratorTest.rest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

/**
 * Tests of {@link FilterIterator}, {@link ClassFilterIterator} and
 * {@link ClassFilterIterable}.
 */
public class FilterIteratorTest {

	/**
	 * Only accepted elements come back, however often hasNext() is called;
	 * past the end next() throws and remove() is unsupported.
	 */
	@Test
	public void filtersByRule() {
		// The anonymous subclass supplies the rule through accept, so 1, 3 and 5 are skipped.
		Iterator<Integer> even = new FilterIterator<Integer>(Arrays.asList(1, 2, 3, 4, 5).iterator()) {
			@Override
			protected boolean accept(final Integer element) {
				return element % 2 == 0;
			}
		};
		assertTrue(even.hasNext());
		// A repeated hasNext() must not skip ahead, so the next element is still 2.
		assertTrue(even.hasNext());
		assertEquals(Integer.valueOf(2), even.next());
		assertEquals(Arrays.asList(4), rest(even));
		assertThrows(NoSuchElementException.class, () -> even.next());
		assertThrows(UnsupportedOperationException.class, () -> even.remove());
	}

	/**
	 * Only instances of the class come back, nulls skipped; the iterable sees
	 * later changes of its base, and the iterator throws past the end.
	 */
	@Test
	public void filtersByClass() {
		List<Object> mixed = new ArrayList<Object>(Arrays.<Object>asList("a", 1, null, "b", 2.5));
		// null is skipped, being an instance of no class.
		Iterator<String> strings = ClassFilterIterator.get(mixed.iterator(), String.class);
		assertEquals(Arrays.asList("a", "b"), rest(strings));
		assertThrows(NoSuchElementException.class, () -> strings.next());
		// Number matches its subclasses, so both the Integer 1 and the Double 2.5 pass.
		Iterable<Number> numbers = ClassFilterIterable.get(mixed, Number.class);
		assertEquals(Arrays.<Number>asList(1, 2.5), rest(numbers.iterator()));
		// Each call to iterator() walks the current list, so the Long added now shows up.
		mixed.add(7L);
		assertEquals(Arrays.<Number>asList(1, 2.5, 7L), rest(numbers.iterator()));
	}

}
