/*
 * Checks that a ConcurrentHashSet made by each of its constructors behaves as an ordinary set, and
 * that adds from several threads at once all arrive.
 */
package de.obmerex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Tests of {@link ConcurrentHashSet} and {@link SetFromMap}.
 */
public class ConcurrentHashSetTest {

	/**
	 * A set from each constructor adds, finds, removes, iterates and clears,
	 * dropping duplicates.
	 */
	@Test
	public void worksAsSetFromEachConstructor() {
		// The last set already holds "a" from its collection, so the result of the first add below
		// is left unchecked; from there on every set is in the same state.
		for (Set<String> set : Arrays.<Set<String>>asList(new ConcurrentHashSet<String>(),
				new ConcurrentHashSet<String>(4), new ConcurrentHashSet<String>(4, 0.75F, 2),
				new ConcurrentHashSet<String>(Arrays.asList("a")))) {
			set.add("a");
			assertFalse(set.add("a"));
			assertTrue(set.add("b"));
			assertEquals(2, set.size());
			assertTrue(set.contains("b"));
			assertEquals(new HashSet<String>(Arrays.asList("a", "b")), new HashSet<String>(set));
			// assertEquals calls HashSet.equals, which accepts any Set of the same size whose
			// elements it contains, whatever its class.
			assertEquals(new HashSet<String>(Arrays.asList("a", "b")), set);
			assertTrue(set.remove("a"));
			assertFalse(set.remove("a"));
			assertFalse(set.contains("a"));
			set.clear();
			assertTrue(set.isEmpty());
		}
	}

	/**
	 * Adds from several threads at once lose nothing.
	 */
	@Test
	public void concurrentAddsLoseNothing() throws InterruptedException {
		final Set<Integer> set = new ConcurrentHashSet<Integer>();
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			// The threads add blocks starting at 0, 10000, 20000 and 30000, so no value is added
			// twice and 40000 distinct elements are expected.
			final int offset = t * 10000;
			threads[t] = new Thread() {
				@Override
				public void run() {
					for (int i = 0; i < 10000; i++) {
						set.add(offset + i);
					}
				}
			};
			threads[t].start();
		}
		// join waits for every thread, so the size read afterwards includes all adds.
		for (Thread thread : threads) {
			thread.join();
		}
		assertEquals(40000, set.size());
	}

}
