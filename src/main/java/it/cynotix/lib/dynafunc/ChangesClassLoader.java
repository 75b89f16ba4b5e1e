/*
 * Loads classes from one or more directories through a class loader that is replaced when a class
 * file on disk is newer than the modification time recorded for it. The loader and a map from
 * class file path to recorded time are guarded by a read/write lock: lookups hold the read lock,
 * while swapping the loader or recording a time takes the write lock. A reload discards the whole
 * loader and clears the map, so every class is then loaded afresh. delayCheck limits how often a
 * file's time is read from disk, and null turns off change checks once a time is recorded.
 */
package it.cynotix.lib.dynafunc;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;

/**
 * Utility per caricamento classi tramite ClassLoader che si
 * aggiorna quando i file sono stati modificati
 * 
 *
 */
public class ChangesClassLoader {

	ChangeURLClassLoader loader = null;
	Map<Path, Long> fileTimeMap;
	URL classLoaderUrls[] = null;
	Duration delayCheck = null;
	ReadWriteLock changeLock = new ReentrantReadWriteLock();

	public ChangesClassLoader(Path path, Duration delayCheck) {
		this(new Path[] { path }, delayCheck);
	}

	public ChangesClassLoader(Path[] paths, Duration delayCheck) {
		super();

		this.delayCheck = delayCheck;
		classLoaderUrls = new URL[paths.length];

		int urlIndex = 0;
		for (Path p : paths) {
			URL u;
			try {
				// The order of the given paths is the search order later used by filePath.
				u = p.toUri().toURL();
			} catch (MalformedURLException e) {
				throw new RuntimeException(e);
			}

			File f = p.toFile();
			if (f.exists() == false) {
				throw new RuntimeException("!f.exists() f=" + f.getAbsolutePath());
			}

			if (f.isDirectory() == false) {
				throw new RuntimeException("!f.isDirectory() f=" + f.getAbsolutePath());
			}

			classLoaderUrls[urlIndex] = u;
			urlIndex++;
		}

		// The first loader and an empty map are built under the write lock, like every later swap.
		execWriteLock(() -> {
			fileTimeMap = new HashMap<>();
			changeLoader();
		});
	}

	private void execWriteLock(Runnable toExec) {
		try {
			changeLock.writeLock().lock();
			toExec.run();
		} finally {
			changeLock.writeLock().unlock();
		}
	}

	private <R, T> R execReadLock(Function<T, R> toExec, T param) {
		try {
			changeLock.readLock().lock();
			return toExec.apply(param);
		} finally {
			changeLock.readLock().unlock();
		}
	}

	public boolean needReload(Object o) throws ClassNotFoundException {
		return needReloadClass(o.getClass());
	}

	public boolean needReloadClass(Class<?> cl) throws ClassNotFoundException {
		Path classPath = filePath(cl);
		if (classPath == null) {
			throw new ClassNotFoundException(cl.toString());
		}

		return needReload(classPath);
	}

	private boolean needReload(Path classPath) throws ClassNotFoundException {
		boolean res = false;

		// A class with no recorded time always needs a reload.
		Long loadedTime = execReadLock(fileTimeMap::get, classPath);
		if (loadedTime == null) {
			res = true;
		} else {
			if (delayCheck == null) {
				res = false;
			} else {
				// The disk is read only when the recorded time is older than the delay: with
				// delayCheck 5s and a recorded time of 100000 ms, calls before 105000 ms return
				// false, later ones compare it with the file's current modification time.
				if (loadedTime > (System.currentTimeMillis() - delayCheck.toMillis())) {
					res = false;
				} else {
					long fileModified;
					try {
						fileModified = Files.getLastModifiedTime(classPath).toMillis();
					} catch (IOException e) {
						throw new RuntimeException(classPath.toString(), e);
					}
					res = loadedTime < fileModified;
				}
			}
		}

		return res;
	}

	public Class<?> newClass(String className)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException {

		Path classPath = filePath(className);
		if (classPath == null) {
			throw new ClassNotFoundException(className);
		}

		boolean needReload = false;
		long fileModified;

		try {
			changeLock.readLock().lock();

			// Same rules as needReload, except that whenever the disk is not read the recorded
			// time is reused as fileModified.
			Long loadedTime = fileTimeMap.get(classPath);
			if (loadedTime != null) {
				if ((delayCheck == null) || (loadedTime >= (System.currentTimeMillis() - delayCheck.toMillis()))) {
					fileModified = loadedTime;
				} else {
					try {
						fileModified = Files.getLastModifiedTime(classPath).toMillis();
					} catch (IOException e) {
						throw new RuntimeException("cannot load " + className, e);
					}
				}
			} else {
				try {
					fileModified = Files.getLastModifiedTime(classPath).toMillis();
				} catch (IOException e) {
					throw new RuntimeException("cannot load " + className, e);
				}
			}

			// A recorded class returns here unless its file is newer; an unrecorded class falls
			// through only to record its time, and a newer file falls through to trigger a reload.
			if (loadedTime != null) {
				if ((delayCheck == null) || (fileModified <= loadedTime)) {
					return loader.loadClass(className);
				}
				needReload = true;
			}
		} finally {
			changeLock.readLock().unlock();
		}

		// The read lock is released before the write lock is taken, because ReentrantReadWriteLock
		// cannot upgrade; another thread may swap the loader in between.
		try {
			changeLock.writeLock().lock();

			if (needReload) {
				// Swapping the loader clears all recorded times, then records only this class.
				changeLoader(classPath, fileModified);
			} else {
				fileTimeMap.put(classPath, fileModified);
			}

			return loader.loadClass(className);
		} finally {
			changeLock.writeLock().unlock();
		}

	}

	public void reloadAll() {
		// Forces a fresh loader and forgets every recorded time.
		execWriteLock(this::changeLoader);
	}

	private Path filePath(Class<?> cl) {
		String clName = cl.getCanonicalName();
		// Anonymous and local classes have no canonical name and are refused. The file is named
		// after the binary name, so a nested a.B.C is read from a/B$C.class.
		if (clName == null) {
			throw new NullPointerException("cl=" + cl.toString());
		}
		return filePath(cl.getName());
	}

	private Path filePath(String className) {
		String classNamePath = class2path(className);
		for (URL u : classLoaderUrls) {
			Path p = Paths.get(URI.create(u.toString())).resolve(classNamePath);
			// With a single directory the path is returned even if the file is absent; with
			// several, the first directory holding the file wins and null means none does.
			if ((classLoaderUrls.length == 1) || Files.exists(p)) {
				return p.normalize();
			}
		}
		return null;
	}

	private void changeLoader() {
		loader = new ChangeURLClassLoader(classLoaderUrls);
		fileTimeMap.clear();
	}

	private void changeLoader(Path classPath, Long time) {
		changeLoader();
		fileTimeMap.put(classPath, time);
	}

	public String info() {
		try {
			changeLock.readLock().lock();
			return "size: " + fileTimeMap.size();
		} finally {
			changeLock.readLock().unlock();
		}
	}

	public static String class2path(String className) {
		// Maps a dotted name to a relative file path, e.g. a.b.C becomes a/b/C.class where the
		// separator is a slash.
		return className.replace('.', File.separatorChar) + ".class";
	}

	public static String path2class(String classPathName) {
		// Inverse of class2path: a/b/C.class becomes a.b.C by replacing separators and cutting the
		// six-character suffix.
		return classPathName.replace(File.separatorChar, '.')
				.substring(0, classPathName.length() - ".class".length());
	}

	public URL[] getUrls() {
		// Built from the java.class.path entries, not from the directories given to this instance.
		String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
		URL[] urls = new URL[entries.length];
		for (int i = 0; i < entries.length; i++) {
			try {
				urls[i] = Paths.get(entries[i]).toUri().toURL();
			} catch (MalformedURLException e) {
				throw new RuntimeException(e);
			}
		}
		return urls;
	}
}
