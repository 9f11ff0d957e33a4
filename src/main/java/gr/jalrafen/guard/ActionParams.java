/*
 * Holds an action's named values in an ArrayMap for the guard to pass along. Reads cast to
 * whatever type the caller expects, and that cast is unchecked.
 */
package gr.jalrafen.guard;

import androidx.collection.ArrayMap;

import java.util.Set;

public class ActionParams {

    private final ArrayMap<String, Object> mParams;

    public ActionParams() {
        this.mParams = new ArrayMap<>();
    }

    @SuppressWarnings("unchecked")
    public<T> T get(String key) {
        return (T) mParams.get(key);
    }

    public<T> void put(String key, T value) {
        // Null values are dropped, so putting null never removes or clears an existing entry under
        // that key.
        if (value != null) {
            mParams.put(key, value);
        }
    }

    public Set<String> keys() {
        return mParams.keySet();
    }
}
