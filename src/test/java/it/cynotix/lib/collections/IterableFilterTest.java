/*
 * Checks that a filtered iterator yields accepted elements in source order.
 */
package it.cynotix.lib.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class IterableFilterTest {

	@Test
	void yieldsAcceptedInOrderThenThrows() {
		Iterator<Integer> it = IterableFilter.create(List.of(1, 2, 3, 4, 5), (i) -> i % 2 == 1).iterator();

		assertEquals(1, it.next());
		assertEquals(3, it.next());
		assertEquals(5, it.next());
		assertFalse(it.hasNext());
		// Calling next after the end is expected to throw IllegalStateException.
		assertThrows(IllegalStateException.class, it::next);
	}
}
