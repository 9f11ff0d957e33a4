/*
 * Publishes login results on the default greenrobot EventBus. Each method wraps its argument in
 * the matching event class and posts it sticky. Because sticky posting keeps the latest event of
 * each class, a subscriber that registers later still receives it. EventBusLoginEventFeeder then
 * removes the event after handling it.
 */
package gr.mivilin.usecase.login.events;

import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.login.models.PartialToken;
import gr.mivilin.usecase.login.models.User;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class EventBusLoginEventCreator implements ILoginEventCreator{

    /**
     * transient keeps the bus out of Java serialization of this object.
     */
    private transient EventBus mEventBus;

    public EventBusLoginEventCreator() {
        this.mEventBus = EventBus.getDefault();
    }

    @Override
    public void createOnReceiveIdentityServerEvent(String IdentityServer) {
        OnReceiveIdentityServer event = new OnReceiveIdentityServer(IdentityServer);
        // A newer sticky event of the same class replaces one not yet consumed, so only the latest
        // identity server survives.
        mEventBus.postSticky(event);
    }

    @Override
    public void createOnReceivePartialTokenEvent(PartialToken partialToken) {
        OnReceivePartialToken event = new OnReceivePartialToken(partialToken);
        mEventBus.postSticky(event);
    }

    @Override
    public void createOnReceiveUsersEvent(ArrayList<User> users) {
        OnReceiveUsers event = new OnReceiveUsers(users);
        mEventBus.postSticky(event);
    }

    @Override
    public void createOnReceiveTokenEvent(LoginToken loginToken) {
        OnReceiveToken event = new OnReceiveToken(loginToken);
        mEventBus.postSticky(event);
    }

    @Override
    public void createOnFailureEvent(String errorMessage) {
        OnFailureEvent event = new OnFailureEvent(errorMessage);
        mEventBus.postSticky(event);
    }
}
