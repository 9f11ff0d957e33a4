/*
 * Stand-in for icepick.Injector (Icepick state-saving library, not served by any registry): base of the
 * generated <Class>$$Icepick classes that save and restore a class's fields in a Bundle.
 */
package icepick;

import android.os.Bundle;

import java.io.Serializable;
import java.util.Map;

public class Injector {

    /** Reads and writes the values of one class under keys prefixed with that class's base key. */
    public static class Helper {
        private final String mBaseKey;
        private final Map<String, Bundler<?>> mBundlers;

        public Helper(String baseKey, Map<String, Bundler<?>> bundlers) {
            mBaseKey = baseKey;
            mBundlers = bundlers;
        }

        public Serializable getSerializable(Bundle state, String key) {
            return state.getSerializable(mBaseKey + key);
        }

        public void putSerializable(Bundle state, String key, Serializable value) {
            state.putSerializable(mBaseKey + key, value);
        }
    }

    /** Injector of a plain object (activity, fragment, presenter): restore and save do nothing here. */
    public static class Object<T> extends Injector {
        public void restore(T target, Bundle state) {
        }

        public void save(T target, Bundle state) {
        }
    }
}
