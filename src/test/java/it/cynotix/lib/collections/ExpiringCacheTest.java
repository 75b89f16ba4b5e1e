/*
 * Checks that ExpiringCache loads a key once while its entry lives, and loads it again after it
 * ends.
 */
package it.cynotix.lib.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ExpiringCacheTest {

	@Test
	void loadsOnceWithinExpiry() {
		AtomicInteger loads = new AtomicInteger();
		// The loader returns its own call count, so each value shows how many loads ran.
		ExpiringCache<String, Integer> cache = new ExpiringCache<>((k) -> loads.incrementAndGet(), 60_000);

		assertEquals(1, cache.get("a"));
		assertEquals(1, cache.get("a"));

		cache.put("b", 42);
		assertEquals(42, cache.get("b"));
		// put stored b without calling the loader.
		assertEquals(1, loads.get());

		cache.reset();
		assertEquals(0, cache.size());
	}

	@Test
	void reloadsOnceExpired() throws InterruptedException {
		AtomicInteger loads = new AtomicInteger();
		ExpiringCache<String, Integer> cache = new ExpiringCache<>((k) -> loads.incrementAndGet(), 20);

		assertEquals(1, cache.get("a"));
		// 200 ms is far past the 20 lifetime, so a second load must run.
		Thread.sleep(200);
		assertEquals(2, cache.get("a"));
	}
}
