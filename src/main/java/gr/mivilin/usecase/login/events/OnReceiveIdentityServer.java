/*
 * Immutable event holding the identity server string given to createOnReceiveIdentityServerEvent.
 */
package gr.mivilin.usecase.login.events;

public class OnReceiveIdentityServer {

    private final String mIdentityServer;

    public OnReceiveIdentityServer(String identityServer) {
        mIdentityServer = identityServer;
    }

    public String getIdentityServer() {
        return mIdentityServer;
    }
}
