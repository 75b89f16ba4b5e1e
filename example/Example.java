/*
 * Exercises each library type once and prints what it gives: a pair list with repeated keys, a
 * filtered list, a computing cache, a time-limited cache and a function loaded from the directory
 * in args[0].
 */
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.Function;

import it.cynotix.lib.collections.ExpiringCache;
import it.cynotix.lib.collections.IterableFilter;
import it.cynotix.lib.collections.PairList;
import it.cynotix.lib.collections.SimpleCache;
import it.cynotix.lib.dynafunc.DynaFunctionManager;

/**
 * Uses each part of the library once; args[0] is the directory holding Twice.class.
 */
public class Example {

	public static void main(String[] args) {
		PairList<String, Integer> pl = new PairList<>();
		pl.add("a", 1);
		pl.add("b", 2);
		pl.add("a", 3);
		// As PairListTest shows, set replaces the first pair with that key, so the a values stay 1
		// and 3.
		pl.set("b", 20);
		System.out.println("PairList getFirst(a): " + pl.getFirst("a"));
		pl.getValues("a").forEach((v) -> System.out.println("PairList getValues(a): " + v));
		pl.iterableKeys().forEach((k) -> System.out.println("PairList iterableKeys: " + k));
		System.out.println("PairList dump: " + pl.dump());

		for (String s : IterableFilter.create(List.of("one", "two", "three"), (s) -> s.startsWith("t"))) {
			System.out.println("IterableFilter: " + s);
		}

		SimpleCache<Integer, Integer> squares = new SimpleCache<Integer, Integer>() {
			@Override
			public Integer load(Integer key) {
				System.out.println("  SimpleCache load " + key);
				return key * key;
			}
		};
		// Both get calls run before println, so the load line prints once, above a line showing 16
		// twice.
		System.out.println("SimpleCache get(4): " + squares.get(4) + ", again: " + squares.get(4));

		ExpiringCache<String, Integer> lengths = new ExpiringCache<>(String::length, 1000);
		System.out.println("ExpiringCache get(hello): " + lengths.get("hello"));

		// Without args[0] this indexing throws before anything loads.
		DynaFunctionManager<String, String> manager = new DynaFunctionManager<>(Paths.get(args[0]), Duration.ofSeconds(1));
		// Twice is in the default package, so its bare name is the class name; apply("ab") gives
		// abab.
		Function<String, String> twice = manager.createFunction("Twice");
		System.out.println("DynaFunctionManager Twice(ab): " + twice.apply("ab"));
	}
}
