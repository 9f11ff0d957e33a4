/*
 * Stand-in for icepick.Bundler (Icepick state-saving library, not served by any registry): puts a value of
 * a type Icepick has no built-in support for into a Bundle and gets it back.
 */
package icepick;

import android.os.Bundle;

public interface Bundler<T> {
    void put(String key, T value, Bundle bundle);

    T get(String key, Bundle bundle);
}
