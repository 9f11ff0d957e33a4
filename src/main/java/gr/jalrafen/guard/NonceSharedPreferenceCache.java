/*
 * Keeps string values per key in one private SharedPreferences file named after the app package
 * plus ":guard", through a single shared instance. init must run before getInstance, which
 * otherwise throws IllegalStateException; the put, get and delete methods all read and write that
 * same file.
 */
package gr.jalrafen.guard;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

class NonceSharedPreferenceCache implements INonceCache {
    private static final String NAME_SUFFIX = ":guard";

    private final SharedPreferences mPreferences;

    private static NonceSharedPreferenceCache sInstance;

    /**
     * Only the first call creates the instance; later calls, even with another Application, are
     * ignored.
     */
    public static synchronized void init(Application application) {
        if (sInstance == null) {
            sInstance = new NonceSharedPreferenceCache(application);
        }
    }

    private NonceSharedPreferenceCache(Application application) {
        mPreferences = application.getSharedPreferences(application.getPackageName() + NAME_SUFFIX, Context.MODE_PRIVATE);
    }

    public static synchronized NonceSharedPreferenceCache getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException(NonceSharedPreferenceCache.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
        }
        return sInstance;
    }


    @Override
    public void put(String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following get sees the value.
        mPreferences.edit().putString(key, value).apply();
    }

    @Override
    public String get(String key) {
        // Returns null when nothing is stored under the key.
        return mPreferences.getString(key, null);
    }

    @Override
    public void delete(String action) {
        // Removes the entry that put stored under the same key.
        mPreferences.edit().remove(action).apply();
    }
}
