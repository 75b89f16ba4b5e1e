/*
 * Checks PairList ordering, repeated keys, set, lookups and dump output.
 */
package it.cynotix.lib.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PairListTest {

	/**
	 * Copies an Iterable so it can be compared with a List.
	 */
	private static <T> List<T> list(Iterable<T> it) {
		List<T> res = new ArrayList<>();
		it.forEach(res::add);
		return res;
	}

	@Test
	void keepsOrderAndRepeatedKeys() {
		PairList<String, Integer> pl = new PairList<>();
		pl.add("a", 1);
		pl.add("b", 2);
		pl.add("a", 3);

		// Only the first a changes to 9, and c, being absent, is appended, giving a9b2a3c4.
		pl.set("a", 9);
		pl.set("c", 4);

		assertEquals(9, pl.getFirst("a"));
		assertNull(pl.getFirst("x"));
		assertEquals(List.of(9, 3), list(pl.getValues("a")));
		assertEquals(List.of("a", "b", "a", "c"), list(pl.iterableKeys()));
		StringBuilder sb = new StringBuilder();
		pl.forEach((k, v) -> sb.append(k).append(v));
		assertEquals("a9b2a3c4", sb.toString());
	}

	@Test
	void getValuesIsLiveView() {
		PairList<String, Integer> pl = new PairList<>();
		pl.add("a", 1);
		// The view is taken before later adds, yet it still sees the a added afterwards.
		Iterable<Integer> values = pl.getValues("a");
		pl.add("b", 2);
		pl.add("a", 3);

		assertEquals(List.of(1, 3), list(values));
	}

	@Test
	void dumpPrintsNullValue() {
		PairList<String, Integer> pl = new PairList<>();
		pl.add("a", 1);
		pl.add("b", null);

		assertEquals("Pairs [a: 1, b: null]", pl.dump());
	}
}
