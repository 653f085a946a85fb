package de.obmerex.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * List based on a doubly linked list, allowing concurrent access.
 * 
 * @param <E>
 *            The type of the values contained in the list.
 */
public class ConcurrentLinkedList<E> implements List<E> {

	/**
	 * Lock on which threads synchronise.
	 * 
	 * @return object on which blocks must be synchronised in order to prevent
	 *         concurrent access.
	 */
	protected Object getLock() {
		// SubList overrides this to return the parent's lock. A sublist and its parent therefore
		// always synchronise on one monitor.
		return this;
	}

	/**
	 * Comparator used to decide whether two elements are equal. If null,
	 * {@link Object#equals(Object)} is used.
	 */
	private final Comparator<Object> comparator;

	/**
	 * @return The comparator used to decide whether two elements are equal.
	 */
	public Comparator<Object> getComparator() {
		return comparator;
	}

	/**
	 * @return <code>true</code> if the given objects are beeing considered as
	 *         being equal, <code>false</code> otherwise.
	 */
	private boolean equal(final Object first, final Object second) {
		// Without a comparator a null list element equals only null. Callers pass the list element
		// first and the searched object second.
		return getComparator() == null ? (first == null ? second == null : first.equals(second))
				: getComparator().compare(first, second) == 0;
	}

	/**
	 * Bucket class, containing a value together with pointers to the next and
	 * to the previous bucket, such that the bucket can be a full member of a
	 * bidirected list.
	 * 
	 * @param <E>
	 *            The type of the objects contained in the buckets.
	 */
	private static class Bucket<E> {

		/**
		 * The value contained in this bucket.
		 */
		protected E value;

		/**
		 * The previous bucket in the list. This is null for the first element.
		 */
		protected Bucket<E> previous;

		/**
		 * The next bucket in the list. This is null for the last element.
		 */
		protected Bucket<E> next;

		/**
		 * Create a new bucket, with given value, next and previous element.
		 * 
		 * @param value
		 *            The value to be contained in this element.
		 * @param next
		 *            The following bucket.
		 * @param previous
		 *            The previous bucket.
		 */
		public Bucket(E value, Bucket<E> next, Bucket<E> previous) {
			this.value = value;
			this.previous = previous;
			this.next = next;
		}

	}

	/**
	 * The first element of this list. This is null, iff this list is empty..
	 * In a sublist whose range is empty it is instead the bucket after the
	 * range, or null at the end of the outermost list.
	 */
	protected Bucket<E> head;

	/**
	 * The last element of this list. This is null, iff this list is empty..
	 * In a sublist whose range is empty it is instead the bucket before the
	 * range, or null at the front of the outermost list.
	 */
	protected Bucket<E> tail;

	/**
	 * The number of elements in the list.
	 */
	protected int size;

	/**
	 * Iterator, which allows to iterate through the buckets of this list in
	 * both directions.
	 */
	private class Iterator implements ListIterator<E> {

		/**
		 * The next bucket.
		 */
		private Bucket<E> next;

		/**
		 * The previous bucket.
		 */
		private Bucket<E> previous;

		/**
		 * The last bucket returned by {@link #next} or {@link #previous}.
		 */
		private Bucket<E> lastReturned;

		/**
		 * The index of the next bucket.
		 */
		private int index;

		/**
		 * Create a new iterator which iterates through the given list from the
		 * given bucket with the indicated index.
		 * 
		 * @param next
		 *            The bucket to call next on. If you pass null, this
		 *            iterator is at the end of the list and you cannot iterate
		 *            forward any more.
		 * @param index
		 *            The index of the next bucket.
		 */
		public Iterator(Bucket<E> next, int index) {
			this.index = index;
			this.next = next;
			// A null next means the iterator stands past the end, so the bucket before it is the
			// tail. Next becomes the bucket after the tail, or the head where there is no tail, so
			// that in an empty sublist hasPrevious stops at the head.
			if (next == null) {
				previous = tail;
				this.next = (tail != null ? tail.next : head);
			} else {
				previous = next.previous;
			}
		}

		/**
		 * @return <code>true</code> if iterating through the list by calling
		 *         next will result in a value, <code>false</code> otherwise.
		 */
		public boolean hasNext() {
			// The previous != tail check stops iteration at this list's tail. In a sublist the
			// tail bucket's next pointer still leads into the parent list.
			return (next != null) && (previous != tail);
		}

		/**
		 * @return <code>true</code> if iterating through the list by calling
		 *         previous will result in a value, <code>false</code>
		 *         otherwise.
		 */
		public boolean hasPrevious() {
			// This is the mirror of hasNext: stepping back stops at this list's head even if
			// buckets of an enclosing list lie before it.
			return (previous != null) && (next != head);
		}

		/**
		 * @return Next value of the iteration.
		 */
		public E next() {
			synchronized (getLock()) {
				// This uses the same bounds as hasNext, checked under the lock.
				if (next == null || previous == tail)
					throw new NoSuchElementException();
				lastReturned = next;
				previous = next;
				next = next.next;
				index++;
				return lastReturned.value;
			}
		}

		/**
		 * @return Index of the next value of the iteration.
		 */
		public int nextIndex() {
			return index;
		}

		/**
		 * @return Previous value of the iteration.
		 */
		public E previous() {
			synchronized (getLock()) {
				if (previous == null || next == head)
					throw new NoSuchElementException();
				lastReturned = previous;
				next = previous;
				previous = previous.previous;
				index--;
				return lastReturned.value;
			}
		}

		/**
		 * @return Index of the previous value of the iteration.
		 */
		public int previousIndex() {
			return index - 1;
		}

		/**
		 * Removes the element last returned by {@link #next} or
		 * {@link #previous} from the list. If neither has been called yet,
		 * this will throw an {@link IllegalStateException}.
		 */
		public void remove() {
			// The field is copied into a local so the null check and the removal see the same
			// bucket.
			Bucket<E> lastReturned = this.lastReturned;
			if (lastReturned != null) {
				removeBucket(lastReturned);
				// The cursor moves off the removed bucket: after next() it was the previous
				// bucket and the index drops, after previous() it was the next bucket.
				if (lastReturned == previous) {
					previous = lastReturned.previous;
					index--;
				} else {
					next = lastReturned.next;
				}
				this.lastReturned = null;
			} else {
				throw new IllegalStateException();
			}
		}

		/**
		 * Adds an element to this list. The Element is inserted right before
		 * the element returned by a call to {@link #next()}.
		 * 
		 * @param o
		 *            The object to be inserted before the next object.
		 */
		public void add(E o) {
			synchronized (getLock()) {
				if (previous != null) {
					// not at the beginning -> insert before next entry
					ConcurrentLinkedList.this.add(nextIndex(), o);
					// After inserting before next, the new bucket becomes previous, so a following
					// next() still returns the element that was next before the insertion.
					previous = previous.next;
				} else {
					// add to the beginning; the new head becomes previous
					ConcurrentLinkedList.this.add(0, o);
					previous = head;
				}
				// The cursor stands after the new element, and remove or set need another next()
				// or previous().
				index++;
				lastReturned = null;
			}
		}

		/**
		 * Replace the element last returned by {@link #next()} or
		 * {@link #previous()} by the given element.
		 * 
		 * @param o
		 *            The object with which to replace.
		 */
		public void set(E o) {
			if (lastReturned != null) {
				// Only the value is replaced; the links are unchanged, so no lock is needed for
				// the list structure.
				lastReturned.value = o;
			} else {
				throw new IllegalStateException();
			}
		}

		/**
		 * @return A string representation of the iterator.
		 */
		@Override
		public String toString() {
			return "Iterator through " + ConcurrentLinkedList.this + " at "
					+ nextIndex();
		}

	}

	/**
	 * Removes a bucket from the list, updating its counter.
	 * 
	 * @param bucket
	 *            The bucket to be removed.
	 */
	protected void removeBucket(Bucket<E> bucket) {
		synchronized (getLock()) {
			// Head and tail move before the neighbours are relinked. The removed bucket keeps its
			// own next and previous pointers, which removeAll, retainAll and remove(int) rely on
			// after removal.
			if (bucket == head) {
				head = bucket.next;
			}
			if (bucket == tail) {
				tail = bucket.previous;
			}
			if (bucket.previous != null) {
				bucket.previous.next = bucket.next;
			}
			if (bucket.next != null) {
				bucket.next.previous = bucket.previous;
			}
			updateSize(-1);
		}
	}

	/**
	 * Inserts the specified element at the indicated position in this list.
	 */
	public void add(int index, E element) {
		addBucket(index, element);
	}

	/**
	 * Inserts the specified element at the indicated position in this list.
	 * 
	 * @param index
	 *            The position where to insert.
	 * @param element
	 *            The object to be inserted.
	 * @return The bucket created by the insertion.
	 */
	protected Bucket<E> addBucket(int index, E element) {
		synchronized (getLock()) {
			// An index below size inserts before an existing bucket, and index == size appends. A
			// negative index reaches getBucket, which throws.
			if (index < size) {
				Bucket<E> next = getBucket(index);
				// The new bucket links to both neighbours before they are relinked to it.
				Bucket<E> added = new Bucket<E>(element, next, next.previous);
				if (next.previous != null) {
					next.previous.next = added;
				}
				if (head == next) {
					head = added;
				}
				next.previous = added;
				updateSize(1);
				return added;
			} else if (index == size) {
				return addLast(element);
			} else {
				throw new IndexOutOfBoundsException("index is " + index
						+ " but size is " + size);
			}
		}
	}

	/**
	 * Appends the specified element to the end of this list.
	 * 
	 * @param element
	 *            The object to be appended to the end of the list.
	 * @return The bucket created by appending.
	 */
	protected Bucket<E> addLast(E element) {
		synchronized (getLock()) {
			Bucket<E> tail = this.tail;
			// A sublist emptied by clear keeps its tail just before its head, that is tail.next ==
			// head. That state is the marker tested here.
			boolean wasAnEmptySubList = (tail != null && tail.next == this.head);
			Bucket<E> added = new Bucket<E>(element,
					(tail != null ? tail.next : null), tail);
			if (tail != null) {
				if (tail.next != null) {
					tail.next.previous = added;
				}
				tail.next = added;
			}
			this.tail = added;
			// A null tail with a non-null head is the empty sublist at the front, such as
			// subList(0, 0). The element is then prepended before that head.
			if (tail == null && this.head != null) {
				added.next = head;
				head.previous = added;
				head = added;
			}
			if (head == null) {
				head = added;
			}
			// for subLists which have all become empty, update head and tail
			if (wasAnEmptySubList) {
				this.tail = added;
				this.head = added;
			}
			updateSize(1);
			return added;
		}
	}

	/**
	 * Appends the specified element to the end of this list.
	 * 
	 * @param o
	 *            The object to be appended to the end of the list.
	 */
	public boolean add(E o) {
		addLast(o);
		return true;
	}

	/**
	 * Appends all of the elements in the given collection to the end of this
	 * list, in the same order in which they appear in the specified collection.
	 * 
	 * @param collection
	 *            The collection whose elements to be added to this list.
	 */
	public boolean addAll(Collection<? extends E> collection) {
		for (E e : collection) {
			addLast(e);
		}
		// This returns true exactly when something was appended, since every element is added.
		return !collection.isEmpty();
	}

	/**
	 * Appends all of the elements in the given array to the end of this
	 * list, in the same order in which they appear in the array.
	 * 
	 * @param array
	 *            The array whose elements to be added to this list.
	 */
	private boolean addAll(E[] array) {
		for (E element : array) {
			add(element);
		}
		return array.length > 0;
	}

	/**
	 * Inserts all of the elements in the given collection, starting at the
	 * specified position, in the same order in which they appear in the
	 * specified collection.
	 * 
	 * @param index
	 *            Position of the first element to be inserted.
	 * @param collection
	 *            The collection whose elements to be added to this list.
	 */
	public boolean addAll(int index, Collection<? extends E> collection) {
		for (E e : collection) {
			// Incrementing index keeps the collection order. For example, inserting [a, b] at 2
			// puts a at 2 and b at 3.
			add(index++, e);
		}
		return !collection.isEmpty();
	}

	/**
	 * Removes all of the elements from this list.
	 */
	public void clear() {
		// Only this list's own references are dropped. SubList overrides this to unlink its range
		// from the parent.
		synchronized (getLock()) {
			head = null;
			tail = null;
			size = 0;
		}
	}

	/**
	 * @return <code>true</code> if the given object is contained in the list.
	 */
	public boolean contains(Object o) {
		return indexOf(o) >= 0;
	}

	/**
	 * @param collection
	 *            A collection of potential values to search in this list.
	 * @return <code>true</code> if this list contains all objects listed in the
	 *         given collection.
	 */
	public boolean containsAll(Collection<?> collection) {
		// The HashSet compares by equals and hashCode, so the comparator given to the constructor
		// plays no part here.
		Set<E> set = new HashSet<E>(this);
		for (Object e : collection) {
			if (!set.contains(e))
				return false;
		}
		return true;
	}

	/**
	 * Returns the bucket at the specified position. This method will throw an
	 * {@link IndexOutOfBoundsException} if an illegal index is provided.
	 * 
	 * @param index
	 *            Position of the bucket to return.
	 * @return The bucket at the specified index.
	 * 
	 * @throws IndexOutOfBoundsException
	 *             if index is illegal.
	 */
	protected Bucket<E> getBucket(int index) throws IndexOutOfBoundsException {
		synchronized (getLock()) {
			if (index < 0 || index >= size()) {
				throw new IndexOutOfBoundsException("Index: " + index
						+ ", Size: " + size());
			} else if (index < (size >> 1)) {
				Bucket<E> bucket = head;
				for (int i = 0; i < index; i++) {
					bucket = bucket.next;
				}
				return bucket;
			} else {
				Bucket<E> bucket = tail;
				for (int i = size - 1; i > index; i--) {
					bucket = bucket.previous;
				}
				return bucket;
			}
		}
	}

	/**
	 * Returns the object at the specified position.
	 */
	public E get(int index) {
		return getBucket(index).value;
	}

	/**
	 * @return The index of the first occurance of the specified object in this
	 *         list, or -1 if it is not contained.
	 */
	public int indexOf(Object o) {
		int index = 0;
		for (E e : this) {
			if (equal(e, o)) {
				return index;
			}
			index++;
		}
		return -1;
	}

	/**
	 * @return <code>true</code> if the list contains no values.
	 */
	public boolean isEmpty() {
		synchronized (getLock()) {
			// The second test covers a sublist whose range has closed up, where head.previous is
			// its tail.
			return head == null || head.previous == tail;
		}
	}

	/**
	 * @return An iterator over the values provided by this list.
	 */
	public java.util.Iterator<E> iterator() {
		return listIterator();
	}

	/**
	 * @return The index of the last occurance of the specified object in this
	 *         list, or -1 if it is not contained.
	 */
	public int lastIndexOf(Object o) {
		synchronized (getLock()) {
			int index = size() - 1;
			Bucket<E> bucket = tail;
			// The index counts down in step with the bucket, starting at size - 1 for the tail. The
			// walk stops at this list's head, before which a sublist's buckets lead on.
			while (bucket != null && bucket.next != head) {
				if (equal(bucket.value, o)) {
					return index;
				} else {
					index--;
					bucket = bucket.previous;
				}
			}
		}
		return -1;
	}

	/**
	 * @return A ListIterator over the values provided by this list, starting
	 *         from the first value.
	 */
	public ListIterator<E> listIterator() {
		return listIterator(0);
	}

	/**
	 * @return A ListIterator over the values provided by this list, starting
	 *         from the indexed value.
	 */
	public ListIterator<E> listIterator(int index) {
		synchronized (getLock()) {
			if (index < 0) {
				throw new IndexOutOfBoundsException();
			} else {
				// Any index at or past size makes getBucket throw, and the result is an iterator
				// positioned at the end.
				try {
					return new Iterator(getBucket(index), index);
				} catch (IndexOutOfBoundsException e) {
					return new Iterator(null, index);
				}
			}
		}
	}

	/**
	 * Removes the value with given index from the list.
	 */
	public E remove(int index) {
		synchronized (getLock()) {
			Bucket<E> bucket = getBucket(index);
			removeBucket(bucket);
			// The value can still be read after unlinking, because removeBucket leaves the bucket
			// itself untouched.
			return bucket.value;
		}
	}

	/**
	 * Removes the first occurance of the value from the list.
	 */
	public boolean remove(Object o) {
		synchronized (getLock()) {
			Bucket<E> bucket = head;
			// As in the iterator, the walk stops after this list's tail.
			while (bucket != null && bucket.previous != tail) {
				// Only the first match is removed.
				if (equal(bucket.value, o)) {
					removeBucket(bucket);
					return true;
				}
				bucket = bucket.next;
			}
			return false;
		}
	}

	/**
	 * Removes all elements from the list which are part of the given
	 * collection.
	 * 
	 * @param collection
	 *            The collection of objects to be removed.
	 * @return <code>true</code> if any of the elements were removed,
	 *         <code>false</code> otherwise.
	 */
	public boolean removeAll(Collection<?> collection) {
		synchronized (getLock()) {
			boolean modified = false;
			Bucket<E> bucket = head;
			while (bucket != null && bucket.previous != tail) {
				if (collection.contains(bucket.value)) {
					removeBucket(bucket);
					modified = true;
				}
				// Reading next after a removal works because removeBucket keeps the removed bucket's
				// next pointer, and relinks that bucket's previous pointer, so the stop after the tail
				// still holds.
				bucket = bucket.next;
			}
			return modified;
		}
	}

	/**
	 * Removes all elements from the list which are not part of the given
	 * collection.
	 * 
	 * @param collection
	 *            The collection of objects to be retained.
	 * @return <code>true</code> if any of the elements were removed,
	 *         <code>false</code> otherwise.
	 */
	public boolean retainAll(Collection<?> collection) {
		synchronized (getLock()) {
			boolean modified = false;
			Bucket<E> bucket = head;
			while (bucket != null && bucket.previous != tail) {
				if (!collection.contains(bucket.value)) {
					removeBucket(bucket);
					modified = true;
				}
				bucket = bucket.next;
			}
			return modified;
		}
	}

	/**
	 * Sets the value at the given index.
	 */
	public E set(int index, E element) {
		synchronized (getLock()) {
			Bucket<E> bucket = getBucket(index);
			E oldValue = bucket.value;
			bucket.value = element;
			return oldValue;
		}
	}

	/**
	 * Updates the size of the list.
	 * 
	 * @param delta
	 *            The change of the size of the list in respect to the previous
	 *            size. --> +1: One element added to the list. --> -1: One
	 *            element deleted from the list. etc.
	 * 
	 */
	protected void updateSize(int delta) {
		// The size is not checked against the chain; every structural change must report its own
		// delta exactly once.
		size += delta;
	}

	/**
	 * @return The number of values in the list.
	 */
	public int size() {
		return size;
	}

	/**
	 * List which is backed by the enclosing list, but is restricted to access
	 * only the list items between its head and tail.
	 */
	private class SubList extends ConcurrentLinkedList<E> {

		@Override
		public Object getLock() {
			// Sharing the parent's lock makes changes through the sublist atomic with changes
			// through the parent.
			return ConcurrentLinkedList.this.getLock();
		}

		@Override
		public Comparator<Object> getComparator() {
			// A sublist is built with the default constructor, so its own comparator is null and
			// the parent's is used instead.
			return ConcurrentLinkedList.this.getComparator();
		}

		@Override
		protected Bucket<E> addBucket(int index, E element) {
			synchronized (getLock()) {
				try {
					// getBucket throws for an index past this sublist's tail. Any such
					// non-negative index appends at the end of the range.
					Bucket<E> next = getBucket(index);
					Bucket<E> added = new Bucket<E>(element, next,
							next.previous);
					if (next.previous != null) {
						next.previous.next = added;
					}
					if (head == next) {
						head = added;
					}
					next.previous = added;
					// This keeps the ends of the enclosing lists, up to the outermost, in step when
					// the sublist inserts right before their head.
					updateParent(added);
					updateSize(1);
					return added;
				} catch (IndexOutOfBoundsException e) {
					if (index < 0) {
						throw e;
					} else {
						return addLast(element);
					}
				}
			}
		}

		@Override
		public Bucket<E> addLast(E element) {
			synchronized (getLock()) {
				Bucket<E> bucket = super.addLast(element);
				updateParent(bucket);
				return bucket;
			}
		}

		/**
		 * If the new bucket lies just outside the parent's head or tail, the parent's end moves to
		 * it. A parent that is itself a sublist does the same for its own parent, up to the
		 * outermost list.
		 */
		private void updateParent(Bucket<E> newBucket) {
			if (newBucket.next == ConcurrentLinkedList.this.head) {
				ConcurrentLinkedList.this.head = newBucket;
			}
			if (newBucket.previous == ConcurrentLinkedList.this.tail) {
				ConcurrentLinkedList.this.tail = newBucket;
			}
			if (ConcurrentLinkedList.this instanceof ConcurrentLinkedList.SubList) {
				((SubList) ConcurrentLinkedList.this).updateParent(newBucket);
			}
		}

		@Override
		public void clear() {
			synchronized (getLock()) {
				// Interior buckets are cut out by joining head and tail directly, so only two
				// removeBucket calls are needed and the remaining count is subtracted at the end.
				// For example, a range of 5 gives -1, -1, then -3. Afterwards head.previous ==
				// tail, the empty marker that addLast tests.
				int decreaseSizeBy = this.size();
				Bucket<E> head = this.head;
				Bucket<E> tail = this.tail;
				if (head != null && head.previous != tail) {
					if (head != tail) {
						tail.previous = head;
						head.next = tail;
						removeBucket(head);
						decreaseSizeBy--;
					}
					removeBucket(tail);
					decreaseSizeBy--;
				}
				updateSize(-decreaseSizeBy);
			}
		}

		@Override
		protected Bucket<E> getBucket(int index)
				throws IndexOutOfBoundsException {
			synchronized (getLock()) {
				if (index < 0 || isEmpty()) {
					throw new IndexOutOfBoundsException();
				}
				// Counting starts at this sublist's head and must not step past its tail, so the
				// valid indices are 0 to size() - 1 of the range. An empty range has none, as its
				// head lies past its tail.
				Bucket<E> bucket = this.head;
				for (int i = 0; i < index; i++) {
					if (bucket == tail) {
						throw new IndexOutOfBoundsException();
					}
					bucket = bucket.next;
				}
				return bucket;
			}
		}

		@Override
		protected void updateSize(int delta) {
			// The single counter belongs to the parent, so the parent's size stays correct after
			// changes through the sublist.
			// A parent that is itself a sublist hands the change on, up to the outermost list.
			ConcurrentLinkedList.this.updateSize(delta);
		}

		// the size counter is shared with the parent list, so count by iterating
		@Override
		public int size() {
			synchronized (getLock()) {
				int i = 0;
				java.util.Iterator<E> iterator = iterator();
				while (iterator.hasNext()) {
					iterator.next();
					i++;
				}
				return i;
			}
		}

		@Override
		protected void removeBucket(Bucket<E> bucket) {
			synchronized (getLock()) {
				// The parent unlinks the bucket, moves its own ends and counts the size, up to the
				// outermost list. Then this sublist's head or tail moves if the bucket was one of
				// them.
				ConcurrentLinkedList.this.removeBucket(bucket);
				if (head == bucket) {
					head = bucket.next;
				}
				if (tail == bucket) {
					tail = bucket.previous;
				}
			}
		}

	}

	/**
	 * Return an list backed by this list, which allows to access the elements of
	 * this list between the given indices. The elements remain full members of
	 * the original list.
	 * A sublist can itself be divided into sublists, and each change shows in
	 * all enclosing lists, up to the outermost one.
	 * 
	 * @param fromIndex First index included in the iteration.
	 * @param toIndex First index after the iteration.
	 */
	public List<E> subList(int fromIndex, int toIndex) {
		synchronized (getLock()) {
			if (fromIndex > toIndex) {
				throw new IndexOutOfBoundsException("from > to");
			} else if (toIndex > size()) {
				throw new IndexOutOfBoundsException(toIndex + ", size " + size());
			} else {
				ConcurrentLinkedList<E> subList = new SubList();
				if (fromIndex < size()) {
					// The tail starts just before the head and advances toIndex - fromIndex times.
					// For example, fromIndex 2 and toIndex 5 end at bucket 4, while fromIndex ==
					// toIndex leaves the empty marker.
					subList.head = getBucket(fromIndex);
					subList.tail = subList.head.previous;
					for (int i = fromIndex; i < toIndex; i++) {
						// A null tail occurs on the first step only, when fromIndex is 0; toIndex is
						// within the size, so the walk never runs off the chain.
						if (subList.tail == null) {
							subList.tail = subList.head;
						} else {
							subList.tail = subList.tail.next;
						}
					}
				} else {
					// The empty range stands before the bucket after this list's tail, or before
					// its head where it has no tail; in the outermost list that is null.
					subList.head = (this.tail != null ? this.tail.next : this.head);
					subList.tail = this.tail; // elements added to the sublist are appended after this list's tail
				}
				return subList;
			}
		}
	}

	/**
	 * @return An array containing all of the elements in this list in proper
	 *         sequence (from first to last element).
	 */
	public Object[] toArray() {
		return toArray(new Object[size()]);
	}

	/**
	 * @return An array containing all of the elements in this list in proper
	 *         sequence (from first to last element); the runtime type of the
	 *         returned array is that of the specified array.
	 */
	public <T> T[] toArray(T[] a) {
		synchronized (getLock()) {
			int size = this.size();
			// When the given array is too short, a new one with the same component type is
			// allocated.
			if (a.length < size)
				a = (T[]) Array.newInstance(a.getClass()
						.getComponentType(), size);

			int index = 0;
			Object[] result = a;
			for (Object e : this) {
				result[index++] = e;
			}

			// Following the List contract, the slot after the last element is set to null when the
			// array is longer.
			if (a.length > size)
				a[size] = null;

			return a;
		}
	}

	/**
	 * @return A string representation of this list.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("[");
		for (E o : this) {
			if (buf.length() > 1)
				buf.append(", ");
			// This guard prevents endless recursion when the list contains itself.
			buf.append(o == this ? "(this Collection)" : String
					.valueOf(o));
		}
		buf.append("]");
		return buf.toString();
	}

	/**
	 * Creates a new linked list without any values in it, using the given
	 * comparator to decide element equality.
	 */
	public ConcurrentLinkedList(Comparator<Object> comparator) {
		this.comparator = comparator;
	}

	/**
	 * Creates a new linked list without any values in it.
	 */
	public ConcurrentLinkedList() {
		// The cast selects the comparator constructor; a bare null would be ambiguous with the
		// collection and array constructors.
		this((Comparator<Object>) null);
	}

	/**
	 * Creates a new linked list containing all of the elements of the
	 * specified collection.
	 * 
	 * @param collection
	 *            Values to be contained in the list.
	 */
	public ConcurrentLinkedList(Collection<? extends E> collection) {
		this();
		this.addAll(collection);
	}

	/**
	 * Creates a new linked list containing all of the given elements.
	 * 
	 * @param array
	 *            Values to be contained in the list.
	 */
	public ConcurrentLinkedList(E[] array) {
		this();
		this.addAll(array);
	}
}
