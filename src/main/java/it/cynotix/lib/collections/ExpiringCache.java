/*
 * Caches values produced by a loader function and reloads an entry once it is older than a fixed
 * age. Every map access goes through one lock object, and each stored entry records its creation
 * time, which get compares against the age limit.
 */
package it.cynotix.lib.collections;

import java.util.HashMap;
import java.util.function.Function;

public class ExpiringCache<K, V> {

    private HashMap<K, Elem> cache;
    private Object mutex;
    private Function<K, V> loader;
    private long expireMilli;

    public ExpiringCache(Function<K, V> loader, long expireMilli) {
        cache = new HashMap<>();
        mutex = new Object();
        this.loader = loader;
        this.expireMilli = expireMilli;
    }

    public void put(K key, V value) {
        synchronized (mutex) {
            cache.put(key, new Elem(value));
        }
    }

    public V get(K key) {
        synchronized (mutex) {
            ExpiringCache<K, V>.Elem res = cache.get(key);
            // An entry is stale when its creation time is at or before now minus expireMilli: with
            // expireMilli 1000, an entry stored at t=5000 is reloaded by a get at t=6000 or later.
            if (res == null || res.lastUpd <= (System.currentTimeMillis() - expireMilli)) {
                // The loader runs while the lock is held, so other callers of any method wait for
                // it.
                V v = load(key);
                cache.put(key, new Elem(v));
            }
            return cache.get(key).value;
        }
    }

    private V load(K key) {
        return loader.apply(key);
    }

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
        return ExpiringCache.class.getName() + " [cache.size=" + cache.size() + "]";
    }

    class Elem {
        V value;
        long lastUpd;

        public Elem(V value) {
            super();
            this.value = value;
            // Taken at construction; put and reload both replace the whole entry, which restarts
            // its age.
            this.lastUpd = System.currentTimeMillis();
        }

    }
}
