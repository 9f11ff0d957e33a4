/*
 * protect asks for permission; ProtectionCallback.onPermit is called on success, and by default it
 * only logs the action.
 */
package gr.jalrafen.guard;

import android.util.Log;

public interface IGuard {

    void protect();

    void setCallback(ProtectionCallback callback);

    class ProtectionCallback {
        String TAG = ProtectionCallback.class.getName();

        public void onPermit(String action, ActionParams params) {
            Log.d(TAG, "onPermit() called with: action = [" + action + "]");
        }
    }
}
