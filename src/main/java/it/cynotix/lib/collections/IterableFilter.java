/*
 * Wraps an Iterable so that iteration yields only the elements a predicate accepts. Each iterator
 * looks one element ahead: it fetches the next accepted element when created and again after each
 * next call, so hasNext only reports a stored flag.
 */
package it.cynotix.lib.collections;

import java.util.Iterator;
import java.util.function.Predicate;

public class IterableFilter<T> implements Iterable<T> {

	Iterable<T> sourceIterable;
	Predicate<T> includeIfTrue;

	private IterableFilter(Iterable<T> sourceIterable, Predicate<T> includeIfTrue) {
		super();
		this.sourceIterable = sourceIterable;
		this.includeIfTrue = includeIfTrue;
	}

	@Override
	public Iterator<T> iterator() {
		return new IteratorFilter(sourceIterable.iterator());
	}

	public static <TT> Iterable<TT> create(Iterable<TT> iter, Predicate<TT> includeIfTrue) {
		return new IterableFilter<TT>(iter, includeIfTrue);
	}

	private class IteratorFilter implements Iterator<T> {
		Iterator<T> sourceIterator = null;
		T next = null;
		boolean hasNext = false;

		public IteratorFilter(Iterator<T> sourceIterator) {
			super();
			this.sourceIterator = sourceIterator;
			// Because of this look-ahead, the predicate already runs on source elements when
			// iterator() is called, before any hasNext.
			advance();
		}

		@Override
		public boolean hasNext() {
			return hasNext;
		}

		@Override
		public T next() {
			if (hasNext == false) {
				// Exhaustion is signalled with IllegalStateException rather than
				// NoSuchElementException.
				throw new IllegalStateException();
			}

			T res = next;
			advance();

			return res;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		// moves to the next source element accepted by the predicate
		private void advance() {
			// Cleared first so an exhausted source leaves hasNext false; the field next keeps its
			// old value but is never returned.
			hasNext = false;

			while (sourceIterator.hasNext()) {
				T i = sourceIterator.next();
				if (includeIfTrue.test(i)) {
					next = i;
					hasNext = true;
					break;
				}
			}
		}

	}

}
