package gr.jalrafen.guard;

import android.app.Application;

/**
 * Retrieve strings from resource
 */
class StringManager {
    /**
     * Must be set through init before any get call.
     */
    private static Application sApplication;

    private static StringManager sStringManager;

    private StringManager() {
    }

    /**
     * Lazily created. The instance holds no state, because lookups go through the static
     * sApplication.
     */
    public static StringManager getInstance() {
        if (sStringManager == null) {
            sStringManager = new StringManager();
        }

        return sStringManager;
    }

    public static void init(Application application) {
        sApplication = application;
    }

    /**
     * Get string from resource id
     *
     * @param resId  resource id
     * @param params format arguments for the string
     * @return application context string
     */
    public String get(int resId, Object... params) {
        // Throws NullPointerException if init was never called. params follow String.format rules
        // for the resource string.
        return sApplication.getString(resId, params);
    }
}
