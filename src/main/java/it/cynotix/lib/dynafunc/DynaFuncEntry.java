/*
 * A Function that, on every apply, has its manager load or reload the named class and then applies
 * a new instance of it. The check and instantiation run under this entry's monitor, so concurrent
 * calls do not load its class twice, while the new instance runs outside the lock.
 */
package it.cynotix.lib.dynafunc;

import java.util.function.Function;

/**
 * Classe per chiamare funzioni dinamiche, che si ricaricano automaticamente
 * 
 *
 * @param <T>
 * @param <R>
 */
class DynaFuncEntry<T, R> implements Function<T, R> {
    DynaFunctionManager<T, R> dynaFunctionManager;
    /**
     * Set by the manager's check; null until the first apply.
     */
    Class<?> functionClass;
    private String functionClassName;

    DynaFuncEntry(DynaFunctionManager<T, R> dynaFunctionManager, String functionClassName) {
        super();
        this.dynaFunctionManager = dynaFunctionManager;
        this.functionClassName = functionClassName;
    }

    Function<T, R> dynaFunction() {
        Function<T, R> sf = null;

        synchronized (this) {
            dynaFunctionManager.check(this);

            try {
                // The class needs a no-argument constructor and must implement Function; any
                // failure, including the cast, is rethrown with the class name.
                sf = (Function<T, R>) functionClass.getDeclaredConstructor().newInstance();
            } catch (Throwable e) {
                throw new RuntimeException("DynaFuncEntry functionClassName=" + functionClassName, e);
            }
        }

        return sf;
    }

    @Override
    public String toString() {
        return "DynaFuncEntry [fragmentClassName=" + functionClassName + ", functionClass=" + functionClass + "]";
    }

    String getFunctionClassName() {
        return functionClassName;
    }

    @Override
    public R apply(T t) {
        return dynaFunction().apply(t);
    }
}
