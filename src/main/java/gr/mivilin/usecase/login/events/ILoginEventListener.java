/*
 * Callbacks for the five login events, one method per event class: identity server, partial token,
 * users, token and failure.
 */
package gr.mivilin.usecase.login.events;

public interface ILoginEventListener {

    void onReceiveIdentityServer(OnReceiveIdentityServer event);

    void onReceivePartialTokenEvent(OnReceivePartialToken event);

    void onReceiveUsers(OnReceiveUsers event);

    void onReceiveToken(OnReceiveToken event);

    void onFailure(OnFailureEvent event);
}
