/*
 * Hands out one reloading Function per class name, all loaded from a single directory.
 * createFunction returns a cached DynaFuncEntry, and each entry calls check before every use,
 * which loads the class through ChangesClassLoader when first used or when its file has changed.
 */
package it.cynotix.lib.dynafunc;

import it.cynotix.lib.collections.SimpleCache;

import java.nio.file.Path;
import java.time.Duration;
import java.util.function.Function;

public class DynaFunctionManager<T, R> {

    private ChangesClassLoader loader;

    public DynaFunctionManager(Path path, Duration delayCheck) {
        super();

        loader = new ChangesClassLoader(path, delayCheck);
    }

    /**
     * Entries are created lazily and kept until cacheReset, so the same name yields the same entry
     * object.
     */
    private SimpleCache<String, DynaFuncEntry<T, R>> entryCache = new SimpleCache<String, DynaFuncEntry<T, R>>() {
        @Override
        public DynaFuncEntry<T, R> load(String key) {
            return createEntryInner(key);
        }
    };

    private DynaFuncEntry<T, R> createEntryInner(String functionClassName) {
        return new DynaFuncEntry<>(this, functionClassName);
    }

    private void create(DynaFuncEntry<T, R> dsf) throws ReflectiveOperationException {
        dsf.functionClass = loader.newClass(dsf.getFunctionClassName());
    }

    // loads the function class the first time or when its class file has changed
    void check(DynaFuncEntry<T, R> dynaFunction) {
        try {
            // After any reload clears the loader's recorded times, needReloadClass returns true
            // here, so each class is fetched again from the new loader on its next use.
            if (dynaFunction.functionClass == null || loader.needReloadClass(dynaFunction.functionClass)) {
                create(dynaFunction);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("dynaFunction " + dynaFunction, e);
        }
    }

    public Function<T, R> createFunction(String funcClassName) {
        return entryCache.get(funcClassName);
    }

    /**
     * Drops all entries; functions already handed out keep working through their own entry.
     */
    public void cacheReset() {
        entryCache.reset();
    }
}
