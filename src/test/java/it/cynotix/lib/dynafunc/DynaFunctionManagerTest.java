/*
 * Checks DynaFunctionManager against class files built during the test. They are compiled into a
 * temp directory and dated back, so a rebuilt class is seen as newer. The tests cover reloading,
 * caching of functions, refusal of bad paths and class names, and the name and path conversions of
 * ChangesClassLoader.
 */
package it.cynotix.lib.dynafunc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.util.function.Function;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DynaFunctionManagerTest {

	@TempDir
	Path dir;

	// compiles p.F, a Function returning prefix + its argument, and dates its class file minutesAgo;
	// the space in the directory name checks that the class files are found through an encoded URL
	private void compile(String prefix, long minutesAgo) throws Exception {
		Path src = Files.createDirectories(dir.resolve("src")).resolve("F.java");
		Files.writeString(src, "package p; public class F implements java.util.function.Function<String, String> {"
				+ " public String apply(String s) { return \"" + prefix + "\" + s; } }");
		// This directory is made at the first compile and written again by later ones.
		Path classes = dir.resolve("my classes");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(),
				src.toString()));
		// Dating v1 60 minutes back and v2 30 minutes back makes v2 newer, even when both compile
		// within the same second.
		Files.setLastModifiedTime(classes.resolve("p/F.class"),
				FileTime.fromMillis(System.currentTimeMillis() - minutesAgo * 60_000));
	}

	@Test
	void reloadsChangedClass() throws Exception {
		compile("v1:", 60);
		// A zero delay lets the check for a changed class run on every apply.
		DynaFunctionManager<String, String> m = new DynaFunctionManager<>(dir.resolve("my classes"), Duration.ZERO);
		Function<String, String> f = m.createFunction("p.F");
		assertEquals("v1:x", f.apply("x"));

		compile("v2:", 30);
		// The same function object returns the rebuilt class's result without being created again.
		assertEquals("v2:x", f.apply("x"));
	}

	@Test
	void nullDelayCheckNeverReloads() throws Exception {
		compile("v1:", 60);
		// A null delay leaves the first loaded class in use for good.
		DynaFunctionManager<String, String> m = new DynaFunctionManager<>(dir.resolve("my classes"), null);
		Function<String, String> f = m.createFunction("p.F");
		assertEquals("v1:x", f.apply("x"));

		compile("v2:", 30);
		assertEquals("v1:x", f.apply("x"));
	}

	@Test
	void sameFunctionUntilCacheReset() {
		// p.F was never compiled here, yet createFunction works, so loading waits until apply.
		DynaFunctionManager<String, String> m = new DynaFunctionManager<>(dir, null);
		Function<String, String> f = m.createFunction("p.F");
		// A repeated request returns the cached instance.
		assertSame(f, m.createFunction("p.F"));

		m.cacheReset();
		assertNotSame(f, m.createFunction("p.F"));
	}

	@Test
	void refusesMissingPathsAndClasses() throws Exception {
		// A missing path and a plain file are both refused when the loader is built.
		assertThrows(RuntimeException.class, () -> new ChangesClassLoader(dir.resolve("missing"), null));
		Path file = Files.writeString(dir.resolve("plain.txt"), "x");
		assertThrows(RuntimeException.class, () -> new ChangesClassLoader(file, null));

		DynaFunctionManager<String, String> m = new DynaFunctionManager<>(dir, null);
		// A missing class fails only at apply, with a NoSuchFileException as the cause.
		RuntimeException e = assertThrows(RuntimeException.class, () -> m.createFunction("p.Missing").apply("x"));
		assertEquals("cannot load p.Missing", e.getMessage());
		assertTrue(e.getCause() instanceof NoSuchFileException);
	}

	@Test
	void classNamesAndUrls() {
		// File.separator keeps the expected path right on each platform.
		String path = "a" + File.separator + "b" + File.separator + "C.class";
		assertEquals(path, ChangesClassLoader.class2path("a.b.C"));
		assertEquals("a.b.C", ChangesClassLoader.path2class(path));

		// A valid directory must give at least one URL.
		assertTrue(new ChangesClassLoader(dir, null).getUrls().length > 0);
	}
}
