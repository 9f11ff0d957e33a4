/*
 * A deferred successful login: it captures a token and its user at construction. When execute is
 * called, it hands both unchanged to onTokenRetrieved of whichever listener is passed in.
 */
package gr.mivilin.usecase.login.pendingActions;

import gr.mivilin.usecase.login.LoginManager;
import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.login.models.User;

public class PendingTokenReception implements IPendingAction {
    private final LoginToken mLoginToken;
    private final User mUser;

    public PendingTokenReception(LoginToken loginToken, User user) {
        this.mLoginToken = loginToken;
        this.mUser = user;
    }

    @Override
    public void execute(LoginManager.LoginManagerListener listener) {
        listener.onTokenRetrieved(mLoginToken, mUser);
    }
}
