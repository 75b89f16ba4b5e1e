/*
 * Checks that SimpleCache calls load once per key, null results included, until a reset.
 */
package it.cynotix.lib.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SimpleCacheTest {

	@Test
	void loadsOnceUntilReset() {
		List<String> loaded = new ArrayList<>();
		SimpleCache<String, String> cache = new SimpleCache<String, String>() {
			@Override
			public String load(String key) {
				loaded.add(key);
				// none loads to null, and the two gets below show that null is cached as well.
				return key.equals("none") ? null : key + "!";
			}
		};

		assertEquals("a!", cache.get("a"));
		assertEquals("a!", cache.get("a"));
		assertNull(cache.get("none"));
		assertNull(cache.get("none"));
		assertEquals(List.of("a", "none"), loaded);

		// Resetting a reloads only a; none stays cached.
		cache.reset("a");
		cache.get("a");
		cache.get("none");
		assertEquals(List.of("a", "none", "a"), loaded);

		// A full reset empties the cache, so none loads once more.
		cache.reset();
		assertEquals(0, cache.size());
		cache.get("none");
		assertEquals(List.of("a", "none", "a", "none"), loaded);
	}
}
