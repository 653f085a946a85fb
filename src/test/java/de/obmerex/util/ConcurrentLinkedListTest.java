/*
 * Checks ConcurrentLinkedList against the List contract: single and bulk edits, index checks,
 * equality decided by a supplied comparator, list iterators that edit during the walk, and sublist
 * views nested two deep whose changes reach the parent. The last test runs adds, inserts and
 * removals from several threads at once and requires every value to end up either kept or removed,
 * exactly once.
 */
package de.obmerex.util;

import static de.obmerex.util.ArrayIteratorTest.rest;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import org.junit.Test;

/**
 * Tests of {@link ConcurrentLinkedList}.
 */
public class ConcurrentLinkedListTest {

	/**
	 * Creates a list of the given values.
	 */
	private static <E> List<E> list(final E... values) {
		// Hands the varargs array to the list's array constructor, so list(1, 2) holds 1 then 2.
		return new ConcurrentLinkedList<E>(values);
	}

	/**
	 * Adds, reads, replaces, searches and removes single elements.
	 */
	@Test
	public void listBasics() {
		List<String> list = new ConcurrentLinkedList<String>(Arrays.asList("a", "b"));
		assertTrue(list.add("c"));
		list.add(0, "z");
		list.add(2, "a");
		// Index 5 equals the size of [z, a, a, b, c] here, so this appends.
		list.add(5, "d");
		assertEquals("[z, a, a, b, c, d]", list.toString());
		assertEquals("b", list.get(3));
		// set returns the replaced element, leaving [z, a, b, b, c, d].
		assertEquals("a", list.set(2, "b"));
		assertEquals(1, list.indexOf("a"));
		// The last b is at 3; the first a, found above, is at 1.
		assertEquals(3, list.lastIndexOf("b"));
		assertEquals(-1, list.indexOf("x"));
		assertTrue(list.contains("d"));
		assertEquals("z", list.remove(0));
		// Only the first b goes: [a, b, b, c, d] becomes [a, b, c, d].
		assertTrue(list.remove("b"));
		assertFalse(list.remove("x"));
		assertEquals(Arrays.asList("a", "b", "c", "d"), list);
		assertEquals(4, list.size());
		// A null element is allowed; searches for other values step over it, and lastIndexOf(null)
		// finds it at 0.
		list.add(0, null);
		assertEquals(4, list.indexOf("d"));
		assertEquals(0, list.lastIndexOf(null));
		assertTrue(list.remove("d"));
		list.clear();
		assertTrue(list.isEmpty());
		assertEquals("[]", list.toString());
	}

	/**
	 * A bad index throws in get, set, add and remove.
	 */
	@Test
	public void badIndexThrows() {
		final List<String> list = list("a", "b");
		assertThrows(IndexOutOfBoundsException.class, () -> list.get(2));
		assertThrows(IndexOutOfBoundsException.class, () -> list.get(-1));
		assertThrows(IndexOutOfBoundsException.class, () -> list.set(2, "x"));
		// add accepts indexes up to the size (2), so 3 is out of range; get, set and remove accept
		// only 0 to size - 1.
		assertThrows(IndexOutOfBoundsException.class, () -> list.add(3, "x"));
		assertThrows(IndexOutOfBoundsException.class, () -> list.add(-1, "x"));
		assertThrows(IndexOutOfBoundsException.class, () -> list.remove(2));
		// A start after the end is rejected.
		assertThrows(IndexOutOfBoundsException.class, () -> list.subList(3, 1));
		// The failed calls left the list unchanged.
		assertEquals(Arrays.asList("a", "b"), list);
	}

	/**
	 * Adds, removes, retains and compares collections, and copies into
	 * arrays.
	 */
	@Test
	public void bulkOperations() {
		List<Integer> list = list(1, 2);
		assertTrue(list.addAll(Arrays.asList(5, 6)));
		// Inserting at 2 puts 3 and 4 between 2 and 5.
		assertTrue(list.addAll(2, Arrays.asList(3, 4)));
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), list);
		assertTrue(list.containsAll(Arrays.asList(6, 1)));
		assertFalse(list.containsAll(Arrays.asList(1, 7)));
		// 9 is absent, but the result is still true because 1, 4 and 6 were removed, leaving [2,
		// 3, 5].
		assertTrue(list.removeAll(Arrays.asList(1, 4, 6, 9)));
		assertFalse(list.removeAll(Arrays.asList(9)));
		// From [2, 3, 5] only 3 is dropped.
		assertTrue(list.retainAll(Arrays.asList(2, 5, 9)));
		assertEquals(Arrays.asList(2, 5), list);
		assertArrayEquals(new Object[] { 2, 5 }, list.toArray());
		// An array of length 1 is too short, so a new array of length 2 is returned.
		Integer[] shorter = list.toArray(new Integer[1]);
		assertArrayEquals(new Integer[] { 2, 5 }, shorter);
		Integer[] longer = { 7, 7, 7, 7 };
		assertSame(longer, list.toArray(longer));
		// A longer array is filled in place, and the slot right after the last element is set to
		// null, as Collection.toArray asks; slots after that keep their values.
		assertArrayEquals(new Integer[] { 2, 5, null, 7 }, longer);
	}

	/**
	 * A list with a comparator finds and removes by the comparator.
	 */
	@Test
	public void equalityByComparator() {
		// Compares strings ignoring case; the list uses it instead of equals in indexOf,
		// lastIndexOf, contains and remove.
		Comparator<Object> ignoreCase = (first, second) -> ((String) first).compareToIgnoreCase((String) second);
		List<String> list = new ConcurrentLinkedList<String>(ignoreCase);
		list.addAll(Arrays.asList("a", "B", "b", "c"));
		// In [a, B, b, c] the first match for "b" is B at 1, and the last match for "B" is b at 2.
		assertEquals(1, list.indexOf("b"));
		assertEquals(2, list.lastIndexOf("B"));
		assertTrue(list.contains("C"));
		// "A" matches a, so a is removed.
		assertTrue(list.remove("A"));
		assertEquals("[B, b, c]", list.toString());
	}

	/**
	 * A list iterator walks both ways, and add, remove and set during the
	 * walk keep the list and the cursor right.
	 */
	@Test
	public void listIteration() {
		List<String> list = list("a", "b", "c");
		// Starting at 1 puts the cursor between a and b.
		ListIterator<String> iterator = list.listIterator(1);
		assertEquals(1, iterator.nextIndex());
		assertEquals("a", iterator.previous());
		assertFalse(iterator.hasPrevious());
		assertEquals(Arrays.asList("a", "b", "c"), rest(iterator));
		// rest drained the iterator, so the cursor sits after c and previousIndex is 2.
		assertEquals(2, iterator.previousIndex());
		assertEquals("c", iterator.previous());
		iterator = list.listIterator();
		// Each add inserts before the cursor and moves past the new element, so after p and q the
		// cursor is at 2.
		iterator.add("p");
		iterator.add("q");
		assertEquals(2, iterator.nextIndex());
		assertEquals("q", iterator.previous());
		iterator.next();
		iterator.next();
		// After next() returned q and a, the cursor is at 3, where x and y go in.
		iterator.add("x");
		iterator.add("y");
		assertEquals(Arrays.asList("p", "q", "a", "x", "y", "b", "c"), list);
		assertEquals(5, iterator.nextIndex());
		assertEquals("b", iterator.next());
		// Removing b, the element last returned by next(), moves the cursor back one, so nextIndex
		// stays 5.
		iterator.remove();
		assertEquals(5, iterator.nextIndex());
		// A second remove with no next() or previous() in between is refused.
		assertThrows(IllegalStateException.class, iterator::remove);
		assertEquals("y", iterator.previous());
		// Removing y after previous() leaves the cursor at 4, now in front of c.
		iterator.remove();
		assertEquals("c", iterator.next());
		// set replaces c, the element last returned.
		iterator.set("z");
		assertEquals(Arrays.asList("p", "q", "a", "x", "z"), list);
		assertEquals(5, list.size());
		List<Integer> parent = list(0, 1, 2, 3, 4, 5);
		// Removing every element through a sublist iterator must drop 1 and 2 from the parent.
		ListIterator<Integer> sub = parent.subList(1, 3).listIterator();
		while (sub.hasNext()) {
			sub.next();
			sub.remove();
		}
		assertEquals(Arrays.asList(0, 3, 4, 5), parent);
	}

	/**
	 * A sublist acts inside its range only, and each change shows in the
	 * parent and its size.
	 */
	@Test
	public void subListView() {
		List<Integer> parent = list(0, 1, 2, 3, 4, 5, 6);
		List<Integer> sub = parent.subList(2, 5);
		assertEquals(Integer.valueOf(3), sub.get(1));
		sub.set(0, 11);
		// Appends at the end of the view's range, before 5, not at the end of the parent.
		sub.add(44);
		sub.add(0, 1);
		assertEquals(Arrays.asList(1, 11, 3, 4, 44), sub);
		assertEquals(Arrays.asList(0, 1, 1, 11, 3, 4, 44, 5, 6), parent);
		assertEquals(Integer.valueOf(1), sub.remove(0));
		assertEquals(1, sub.indexOf(3));
		// 0 is in the parent but before the view's range, so the search must not find it.
		assertEquals(-1, sub.indexOf(0));
		assertEquals(3, sub.lastIndexOf(44));
		assertEquals(-1, sub.lastIndexOf(0));
		// 6 lies after the range, so it is neither found nor removed.
		assertFalse(sub.remove((Object) 6));
		// None of 5, 6 and 0 is in [11, 3, 4, 44], so nothing changes.
		assertFalse(sub.removeAll(Arrays.asList(5, 6, 0)));
		assertTrue(sub.removeAll(Arrays.asList(4, 5)));
		// [11, 3, 44] keeps 3 and 44.
		assertTrue(sub.retainAll(Arrays.asList(3, 44, 0)));
		assertTrue(sub.remove((Object) 3));
		assertEquals(Arrays.asList(44), sub);
		assertEquals(Arrays.asList(0, 1, 44, 5, 6), parent);
		// Clearing removes the range from the parent, which drops to [0, 1, 5, 6].
		sub.clear();
		assertTrue(sub.isEmpty());
		assertFalse(sub.listIterator().hasPrevious());
		assertEquals(4, parent.size());
		// Adding to the empty view inserts at its start, index 2 of the parent, and the view grows
		// with each add.
		sub.add(0, 7);
		sub.add(1, 8);
		assertEquals(Arrays.asList(7, 8), sub);
		assertEquals(Arrays.asList(0, 1, 7, 8, 5, 6), parent);
		assertEquals(6, parent.size());
		// The parent now has 6 elements, so an end of 7 is out of range.
		assertThrows(IndexOutOfBoundsException.class, () -> parent.subList(5, 7));
		assertThrows(IndexOutOfBoundsException.class, () -> parent.subList(6, 7));
	}

	/**
	 * A change at the ends of a sublist of a sublist shows in both enclosing
	 * lists, and an empty range at the end of a sublist stays empty.
	 */
	@Test
	public void nestedSubLists() {
		List<Integer> parent = list(0, 1, 2, 3, 4);
		List<Integer> sub = parent.subList(0, 3);
		// The inner view's only element is also the first element of the sublist and of the
		// parent, so clearing it must shrink all three.
		sub.subList(0, 1).clear();
		assertEquals(Arrays.asList(1, 2), sub);
		assertEquals(Arrays.asList(1, 2, 3, 4), parent);
		assertEquals(4, parent.size());
		assertEquals(Integer.valueOf(1), parent.get(0));
		parent = list(0, 1, 2, 3, 4);
		sub = parent.subList(2, 5);
		// The inner view [3, 4] ends where the sublist and the parent end, so 9 goes to the very
		// end of all three.
		sub.subList(1, 3).add(9);
		assertEquals(Arrays.asList(2, 3, 4, 9), sub);
		assertEquals(5, parent.indexOf(9));
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 9), parent);
		assertEquals(6, parent.size());
		parent = list(0, 1, 2, 3, 4);
		sub = parent.subList(0, 2);
		// An empty view at the start of a sublist at the start of the parent puts 8 at index 0 of
		// both.
		sub.subList(0, 0).add(8);
		assertEquals(Arrays.asList(8, 0, 1), sub);
		assertEquals(Arrays.asList(8, 0, 1, 2, 3, 4), parent);
		assertEquals(6, parent.size());
		parent = list(0, 1, 2, 3, 4);
		// An empty range at the end of the sublist [1, 2]; 0 lies in the parent before it, but
		// lastIndexOf must not find it and there is nothing before its cursor.
		List<Integer> empty = parent.subList(1, 3).subList(2, 2);
		assertEquals(-1, empty.lastIndexOf(0));
		assertFalse(empty.listIterator().hasPrevious());
		sub = parent.subList(0, 2);
		sub.clear();
		// After the clear the sublist is empty, and inserting through an empty view of it must put
		// 5 at the parent's front.
		sub.subList(0, 0).add(5);
		assertEquals(Arrays.asList(5), sub);
		assertEquals(Arrays.asList(5, 2, 3, 4), parent);
		assertEquals(4, parent.size());
	}

	/**
	 * Threads adding, inserting and removing at once lose and duplicate
	 * nothing: what stays and what was removed are all the values, once each.
	 * removeAll beside a thread removing at the front keeps the size in step
	 * with the elements.
	 */
	@Test
	public void concurrentUse() throws InterruptedException {
		final List<Integer> list = new ConcurrentLinkedList<Integer>();
		final List<Integer> expected = new ArrayList<Integer>();
		// The 2000 copies of -1 give the removals something to find, and expected collects every
		// value ever added.
		for (int i = 0; i < 2000; i++) {
			list.add(-1);
			expected.add(-1);
		}
		final List<Integer> all = Collections.synchronizedList(new ArrayList<Integer>());
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			final int offset = t * 1000;
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 1000; i++) {
					if (i % 2 == 0) {
						list.add(offset + i);
					} else {
						// Odd steps insert at index 0 to 6, so inserts race with remove(0) at the
						// head.
						list.add(i % 7, offset + i);
					}
					// A -1 is recorded only when the remove reports success. The list never runs
					// empty: at most 2000 removals face 2000 starting and 4000 added elements.
					if (i % 4 == 0 && list.remove(Integer.valueOf(-1))) {
						all.add(-1);
					} else if (i % 4 == 1) {
						all.add(list.remove(0));
					}
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		// Thread t added t * 1000 + i for i below 1000, so together the threads added each of 0 to
		// 3999 once.
		for (int i = 0; i < 4000; i++) {
			expected.add(i);
		}
		// Every successful removal went into all, so the remaining size must be what was added
		// minus what was removed.
		assertEquals(expected.size() - all.size(), list.size());
		all.addAll(list);
		Collections.sort(all);
		// Sorted, removed plus remaining values must be exactly 2000 copies of -1 followed by 0 to
		// 3999.
		assertEquals(expected, all);
		// Fifty rounds give the race between removeAll and remove(0) many chances to happen.
		for (int round = 0; round < 50; round++) {
			final List<Integer> values = new ConcurrentLinkedList<Integer>();
			for (int i = 0; i < 2000; i++) {
				// Alternating 0 and 1 gives 1000 of each.
				values.add(i % 2);
			}
			Thread thread = new Thread(() -> {
				for (int i = 0; i < 500; i++) {
					values.remove(0);
				}
			});
			thread.start();
			// runs while the other thread takes 500 elements from the front; afterwards no 0 may
			// remain and the size must equal the count of 1s.
			values.removeAll(Collections.singleton(0));
			thread.join();
			assertFalse(values.contains(0));
			assertEquals(values.size(), Collections.frequency(values, 1));
		}
	}

}
