/*
 * Immutable carrier for a login failure's error message, posted by the creator and read by
 * listeners.
 */
package gr.mivilin.usecase.login.events;

public class OnFailureEvent {

    private final String mErrorMessage;

    public OnFailureEvent(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
