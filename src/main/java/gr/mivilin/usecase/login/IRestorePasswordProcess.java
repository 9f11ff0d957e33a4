/*
 * Fetches a URL through start and exposes it through getUrl. Results go to a
 * RestorePasswordCallback supplied through setCallback.
 */
package gr.mivilin.usecase.login;

import android.util.Log;

public interface IRestorePasswordProcess {

    // ================================== Methods ====================================
    void start();

    // ================================== Getters =====================================
    String getUrl();

    // ============================== 2nd CONSTRUCTION PHASE ====================================
    void setCallback(final RestorePasswordCallback callback);

    // ==================================== Classes ==================================
    class RestorePasswordCallback {
        private static final String TAG = "";

        /**
         * The default methods only write a debug log. Subclasses override the outcomes they need
         * to act on.
         */
        public void onUrlRetrieved(final String url) {
            Log.d(TAG, "Url retrieved");
        }

        public void onFailure(final String reason) {
            Log.d(TAG, "Failed. Reason: " + reason);
        }
    }
}
