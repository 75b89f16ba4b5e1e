/*
 * Keeps key/value pairs in insertion order in an ArrayList and finds them by a linear scan from
 * the front. set and getFirst act on the first pair whose key equals the given one, while
 * getValues yields every match lazily, scanning the live list each time it is iterated. Keys are
 * compared by calling equals on the stored key, so lookups require stored keys to be non-null.
 */
package it.cynotix.lib.collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

/**
 * Ordered list of key/value pairs; a key may appear more than once
 * 
 *
 * @param <K> key
 * @param <V> value
 */
public class PairList<K, V> {

	private ArrayList<Pair> entries;

	public PairList() {
		super();
		entries = new ArrayList<>(10);
	}

	public int size() {
		return entries.size();
	}

	public void forEach(BiConsumer<K, V> action) {
		entries.forEach((p) -> action.accept(p.k, p.v));
	}
	
	public void trimToSize() {
		entries.trimToSize();
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	public void add(K key, V value) {
		entries.add(new Pair(key, value));
	}

	/**
	 * Set value for first element in list with associated key, or add
	 * 
	 * @param key
	 * @param value
	 */
	public void set(K key, V value) {
		PairList<K, V>.Pair p = findFirst(key);
		if (p == null) {
			add(key, value);
		} else {
			// Only the first matching pair changes; later pairs with the same key keep their
			// values.
			p.v = value;
		}
	}

	private PairList<K, V>.Pair findFirst(K k) {
		for (Pair p : entries) {
			if (p.k.equals(k)) {
				return p;
			}
		}
		return null;
	}

	public V getFirst(K key) {
		PairList<K, V>.Pair p = findFirst(key);
		// Returns null both when the key is absent and when the first match stores null.
		return p == null ? null : p.v;
	}

	public Iterable<V> getValues(K key) {
		return new IterableV(key);
	}

	public PairList<K, V>.Pair get(int idx) {
		return entries.get(idx);
	}

	public void clear() {
		entries.clear();
	}

	public Iterable<K> iterableKeys() {
		// Each pair is mapped to its key by convert, so keys come in list order with duplicates
		// included.
		return new IterableConv<PairList<K, V>.Pair, K>(entries) {
			@Override
			public K convert(PairList<K, V>.Pair da) {
				return da.k;
			}
		};
	}

	class IterableV implements Iterable<V> {
		K key = null;

		protected IterableV(K key) {
			super();
			this.key = key;
		}

		@Override
		public Iterator<V> iterator() {
			return new IteratorV();
		}

		class IteratorV implements Iterator<V> {
			Iterator<PairList<K, V>.Pair> iter;
			PairList<K, V>.Pair next;

			IteratorV() {
				iter = entries.iterator();
				next = null;
			}

			@Override
			public boolean hasNext() {
				// Skips pairs with other keys until a match is held in next; repeated hasNext
				// calls reuse the held match instead of advancing.
				while (next == null && iter.hasNext()) {
					next = iter.next();
					if (!next.k.equals(key)) {
						next = null;
					}
				}

				if (next != null) {
					return true;
				}

				return false;
			}

			@Override
			public V next() {
				if (hasNext()) {
					V res = next.v;
					// Clearing next makes the following hasNext search onward from the pair after
					// this one.
					next = null;
					return res;
				}
				throw new NoSuchElementException();
			}

		}
	}

	public String dump() {

		// Sized at 16 characters per pair plus 64 only as a starting capacity.
		StringBuilder sb = new StringBuilder(this.size() * 16 + 64);

		sb.append("Pairs [");

		// Null values are rendered as the text null; pairs are joined with a comma and space.
		sb.append(entries.stream().map((Pair p) -> new StringBuilder().append(p.k.toString()).append(": ")
				.append((p.v == null ? "null" : p.v).toString()).toString()).collect(Collectors.joining(", ")));
		sb.append("]");

		return sb.toString();
	}

	private class Pair {

		@Override
		public String toString() {
			return "Pair [k=" + k + ", v=" + v + "]";
		}

		private K k = null;
		private V v = null;

		private Pair(K k, V v) {
			super();
			this.k = k;
			this.v = v;
		}

	}

}
