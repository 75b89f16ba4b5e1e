/*
 * Abstract cache that fills missing keys through the subclass's load method and keeps them until
 * reset. All map access is serialized on one lock object, and load runs while it is held.
 */
package it.cynotix.lib.collections;

import java.util.HashMap;

public abstract class SimpleCache<K, V> {

	private HashMap<K, V> cache;
	private Object mutex;

	public SimpleCache() {
		super();
		cache = new HashMap<>();
		mutex = new Object();
	}

	public HashMap<K, V> debugDumpMap() {
		synchronized (mutex) {
			// Returns a copy, so changes to it do not reach the cache.
			return new HashMap<>(cache);
		}
	}
	
	public void put(K key, V value) {
		synchronized (mutex) {
			cache.put(key, value);
		}
	}

	public V get(K key) {
		synchronized (mutex) {
			// Using containsKey instead of a null check keeps a null returned by load cached
			// rather than loading it again.
			if (cache.containsKey(key)) {
				return cache.get(key);
			}

			V v = load(key);
			cache.put(key, v);

			return v;
		}
	}

	public abstract V load(K key);

	public void reset() {
		synchronized (mutex) {
			cache.clear();
		}
	}

	public void reset(K key) {
		synchronized (mutex) {
			cache.remove(key);
		}
	}

	public int size() {
		synchronized (mutex) {
			return cache.size();
		}
	}

	@Override
	public String toString() {
		return SimpleCache.class.getName() + " [cache.size=" + cache.size() + "]";
	}

}
