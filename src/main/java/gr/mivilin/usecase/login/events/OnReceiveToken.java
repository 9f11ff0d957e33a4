/*
 * Event holding the LoginToken given to createOnReceiveTokenEvent. The reference is kept as
 * passed, null included.
 */
package gr.mivilin.usecase.login.events;

import gr.mivilin.usecase.login.models.LoginToken;

public class OnReceiveToken {

    private final LoginToken mLoginToken;

    public OnReceiveToken(LoginToken loginToken) {
        mLoginToken = loginToken;
    }

    public LoginToken getLoginToken() {
        return mLoginToken;
    }
}
