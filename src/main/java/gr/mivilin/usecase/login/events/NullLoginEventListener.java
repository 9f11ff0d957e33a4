/*
 * Fallback listener that consumes each login event by writing an error-level log line instead of
 * acting on it. Events arriving with no real listener therefore show up in the log rather than
 * dereferencing a missing listener.
 */
package gr.mivilin.usecase.login.events;

import android.util.Log;

public class NullLoginEventListener implements ILoginEventListener {

    private static final String TAG = "Null Event Listener";

    @Override
    public void onReceiveIdentityServer(OnReceiveIdentityServer event) {
        Log.e(TAG, "Consumed on receive identity server event");
    }

    @Override
    public void onReceivePartialTokenEvent(OnReceivePartialToken event) {
        Log.e(TAG, "Consumed on receive partial token event");
    }

    @Override
    public void onReceiveUsers(OnReceiveUsers event) {
        Log.e(TAG, "Consumed on receive users event");
    }

    @Override
    public void onReceiveToken(OnReceiveToken event) {
        Log.e(TAG, "Consumed on receive token event");
    }

    @Override
    public void onFailure(OnFailureEvent event) {
        // Only this log includes event data. A null message is printed as the text null by string
        // concatenation.
        Log.e(TAG, "Consumed on failure event. Failure cause: " + event.getErrorMessage());
    }
}
