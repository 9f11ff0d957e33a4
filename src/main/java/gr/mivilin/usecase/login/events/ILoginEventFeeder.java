/*
 * A listener that also accepts another listener to which it forwards login events.
 */
package gr.mivilin.usecase.login.events;

public interface ILoginEventFeeder extends ILoginEventListener {

    void register(ILoginEventListener loginEventListener);
}
