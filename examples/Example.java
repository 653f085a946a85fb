/*
 * Builds a linked list and edits it through a sublist view, filters a mixed list down to its
 * strings, and fills a concurrent set from a list that holds a duplicate, printing each result.
 */
import de.obmerex.util.ClassFilterIterable;
import de.obmerex.util.ConcurrentHashSet;
import de.obmerex.util.ConcurrentLinkedList;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Short example of the library as a caller uses it: a list, a sublist view, a class filter and the
 * concurrent set. Run after the build with <code>java -cp target/classes examples/Example.java</code>.
 */
public class Example {

	/**
	 * Prints what the library computes.
	 */
	public static void main(String[] args) {
		List<Integer> list = new ConcurrentLinkedList<Integer>(new Integer[] { 1, 2, 3, 4, 5 });
		List<Integer> middle = list.subList(1, 4);
		// The Integer argument selects remove(Object), not remove(int), so the view [2, 3, 4]
		// becomes [2, 4] and the list becomes [1, 2, 4, 5].
		middle.remove(Integer.valueOf(3));
		// Index 0 of the view is index 1 of the list, so the list becomes [1, 10, 2, 4, 5] and its
		// size is 5.
		middle.add(0, 10);
		System.out.println("list " + list + ", sublist " + middle + ", size " + list.size());

		List<Object> mixed = Arrays.<Object>asList("a", 1, "b", 2.5, null);
		System.out.print("strings in " + mixed + ":");
		for (String s : ClassFilterIterable.get(mixed, String.class)) {
			System.out.print(" " + s);
		}
		System.out.println();

		Set<String> set = new ConcurrentHashSet<String>(Arrays.asList("x", "y", "x"));
		System.out.println("set of [x, y, x] has " + set.size() + " elements, contains y: " + set.contains("y"));
	}

}
