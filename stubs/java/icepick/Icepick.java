/*
 * Stand-in for icepick.Icepick (Icepick state-saving library, not served by any registry): finds the
 * <Class>$$Icepick injector of an object's class (or of the nearest superclass that has one) and lets it
 * save or restore the object's state.
 */
package icepick;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class Icepick {
    private static final Injector.Object<java.lang.Object> NO_OP = new Injector.Object<>();
    private static final Map<Class<?>, Injector.Object<?>> INJECTORS = new LinkedHashMap<>();

    public static <T> void saveInstanceState(T target, Bundle state) {
        if (target == null || state == null) {
            return;
        }
        getInjector(target.getClass()).save(target, state);
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        if (target == null || state == null) {
            return;
        }
        getInjector(target.getClass()).restore(target, state);
    }

    @SuppressWarnings("unchecked")
    private static <T> Injector.Object<T> getInjector(Class<?> cls) {
        synchronized (INJECTORS) {
            Injector.Object<?> injector = INJECTORS.get(cls);
            if (injector == null) {
                String name = cls.getName();
                if (name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")
                        || cls.getSuperclass() == null) {
                    injector = NO_OP;
                } else {
                    try {
                        injector = (Injector.Object<?>) Class.forName(name + "$$Icepick")
                                .getDeclaredConstructor().newInstance();
                    } catch (ClassNotFoundException e) {
                        injector = getInjector(cls.getSuperclass());
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException("Unable to create the state injector of " + name, e);
                    }
                }
                INJECTORS.put(cls, injector);
            }
            return (Injector.Object<T>) injector;
        }
    }
}
