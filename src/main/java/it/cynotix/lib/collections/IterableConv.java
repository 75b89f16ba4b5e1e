/*
 * Wraps an Iterable as one of another type, converting each element as it is read. Subclasses
 * supply convert, which runs again on every pass.
 */
package it.cynotix.lib.collections;

import java.util.Iterator;

/**
 * Lazy converted view: each iterator walks the source once and yields convert of each element.
 */
public abstract class IterableConv<S, D> implements Iterable<D> {

	Iterable<S> sourceIterable;

	public IterableConv(Iterable<S> sourceIterable) {
		super();
		this.sourceIterable = sourceIterable;
	}

	public abstract D convert(S da);

	@Override
	public Iterator<D> iterator() {
		// A fresh iterator for each call, so the view can be walked any number of times.
		return new IteratorConv(sourceIterable.iterator());
	}

	private class IteratorConv implements Iterator<D> {
		Iterator<S> sourceIterator = null;

		public IteratorConv(Iterator<S> sourceIterator) {
			super();
			this.sourceIterator = sourceIterator;
		}

		@Override
		public boolean hasNext() {
			return sourceIterator.hasNext();
		}

		@Override
		public D next() {
			// Exceptions from the source's next pass through.
			return convert(sourceIterator.next());
		}

	}

}
