/*
 * A deferred login failure: it keeps the message given at construction and passes it to the
 * listener's onFailure when executed.
 */
package gr.mivilin.usecase.login.pendingActions;

import gr.mivilin.usecase.login.LoginManager;

public class PendingFailureMessageDelivery implements IPendingAction {
    private final String mMessage;

    public PendingFailureMessageDelivery(String message) {
        this.mMessage = message;
    }

    @Override
    public void execute(LoginManager.LoginManagerListener listener) {
        listener.onFailure(mMessage);
    }
}
