/*
 * Drives one protection run: requestPermission starts it and reports start or error through
 * ProcessCallback, isAuthorized checks the entered text, and tearDown ends the run. The callback
 * defaults only log.
 */
package gr.jalrafen.guard;

import android.util.Log;

interface IProtectionProcess {

    void requestPermission(ProcessCallback callback);

    boolean isAuthorized(String id);

    void tearDown();

    class ProcessCallback {
        String TAG = ProcessCallback.class.getName();
        public void onStart() {
            Log.d(TAG, "onStart() called");
        }

        public void onError(String error) {
            Log.d(TAG, "onError() called with: error = [" + error + "]");
        }
    }
}
