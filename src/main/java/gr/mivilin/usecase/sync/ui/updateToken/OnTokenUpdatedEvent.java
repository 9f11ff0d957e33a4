/*
 * Empty marker event posted sticky on the EventBus after a token update succeeds.
 */
package gr.mivilin.usecase.sync.ui.updateToken;

public class OnTokenUpdatedEvent {
}
