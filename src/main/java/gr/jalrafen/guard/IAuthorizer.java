/*
 * Requests authorization remotely and checks a password against a nonce for an id.
 * RequestCallback's defaults only log, so implementers override them to react to recorded or
 * failed requests.
 */
package gr.jalrafen.guard;

import android.util.Log;

interface IAuthorizer {

    void requestAuthorization(String method, RequestCallback callback);

    boolean isAuthorized(String id, String password, String nonce);

    class RequestCallback {
        String TAG = RequestCallback.class.getName();

        void onRequestRecorded() {
            Log.d(TAG, "onRequestRecorded() called");
        }

        void onRequestFailed(String error) {
            Log.d(TAG, "onRequestFailed() called with: error = [" + error + "]");
        }
    }
}
