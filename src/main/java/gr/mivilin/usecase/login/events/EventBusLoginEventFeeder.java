/*
 * Forwards sticky EventBus login events to one ILoginEventListener at a time. register either
 * swaps in the listener and subscribes this object to the default bus, or, on null, falls back to
 * a NullLoginEventListener and unsubscribes. Each handler removes its sticky event before
 * forwarding. An event therefore reaches a listener once and is not replayed on a later
 * registration.
 */
package gr.mivilin.usecase.login.events;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EventBusLoginEventFeeder implements ILoginEventFeeder {

    /**
     * Never null: it starts as a NullLoginEventListener and is reset to one whenever register gets
     * null.
     */
    private ILoginEventListener mLoginEventListener;

    public EventBusLoginEventFeeder() {
        mLoginEventListener = new NullLoginEventListener();
    }

    @Override
    public void register(ILoginEventListener loginEventListener) {
        if(loginEventListener != null) {
            // The listener is set before subscribing because EventBus delivers pending sticky
            // events during register itself.
            mLoginEventListener = loginEventListener;
            // EventBus throws if the same subscriber registers twice, hence the check. Registering
            // again while subscribed only swaps the target listener.
            if(!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        } else {
            mLoginEventListener = new NullLoginEventListener();
            if(EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
        }
    }

    /**
     * POSTING runs the handler on the posting thread. For sticky replay, that is the thread
     * calling register.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    @Override
    public void onReceiveIdentityServer(OnReceiveIdentityServer event) {
        // Removal only happens if this exact event is still the stored sticky one, so a newer
        // event posted meanwhile stays.
        EventBus.getDefault().removeStickyEvent(event);
        mLoginEventListener.onReceiveIdentityServer(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    @Override
    public void onReceivePartialTokenEvent(OnReceivePartialToken event) {
        EventBus.getDefault().removeStickyEvent(event);
        mLoginEventListener.onReceivePartialTokenEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    @Override
    public void onReceiveUsers(OnReceiveUsers event) {
        EventBus.getDefault().removeStickyEvent(event);
        mLoginEventListener.onReceiveUsers(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    @Override
    public void onReceiveToken(OnReceiveToken event) {
        EventBus.getDefault().removeStickyEvent(event);
        mLoginEventListener.onReceiveToken(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    @Override
    public void onFailure(OnFailureEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        mLoginEventListener.onFailure(event);
    }
}
