/*
 * Event wrapping the PartialToken received during login. The field is final, but the token object
 * is shared, not copied.
 */
package gr.mivilin.usecase.login.events;

import gr.mivilin.usecase.login.models.PartialToken;

public class OnReceivePartialToken {

    private final PartialToken mPartialToken;

    public OnReceivePartialToken(PartialToken partialToken) {
        mPartialToken = partialToken;
    }

    public PartialToken getPartialToken() {
        return mPartialToken;
    }
}
