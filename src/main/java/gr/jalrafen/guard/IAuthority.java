/*
 * Contract for sending an authentication request. AuthorityCallback's default handlers only log
 * with Log.d, so subclasses override the ones they need.
 */
package gr.jalrafen.guard;

import android.util.Log;

interface IAuthority {

    void authenticate(String method, AuthorityCallback callback);

    class AuthorityCallback {
        String TAG = AuthorityCallback.class.getName();

        void onResponse(String response) {
            Log.d(TAG, "onResponse() called with: response = [" + response + "]");
        }

        void onCommunicationFailed(String error) {
            Log.d(TAG, "onCommunicationFailed() called with: error = [" + error + "]");
        }
    }
}
