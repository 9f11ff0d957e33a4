/*
 * Encodes the allowed transitions as a switch on the target state. The main path runs
 * READY_TO_START, IDENTITY_SERVER_FOUND, PARTIAL_TOKEN_RETRIEVED, USERS_RETRIEVED,
 * AUTHORIZATION_TOKEN_RETRIEVED in strict order.
 */
package gr.mivilin.usecase.login.state;

public class LoginStateValidator implements ILoginStateValidator {
    @Override
    public boolean isValid(int newState, int currentState) {
        switch (newState) {
            case LoginState.READY_TO_START:
                // Staying in READY_TO_START is allowed, as is returning to it after success or
                // failure.
                return currentState == LoginState.READY_TO_START
                        || currentState == LoginState.AUTHORIZATION_TOKEN_RETRIEVED
                        || currentState == LoginState.FAILED;

            case LoginState.IDENTITY_SERVER_FOUND:
                return currentState == LoginState.READY_TO_START;

            case LoginState.PARTIAL_TOKEN_RETRIEVED:
                return currentState == LoginState.IDENTITY_SERVER_FOUND;

            case LoginState.USERS_RETRIEVED:
                return currentState == LoginState.PARTIAL_TOKEN_RETRIEVED;

            case LoginState.AUTHORIZATION_TOKEN_RETRIEVED:
                return currentState == LoginState.USERS_RETRIEVED;

            // FAILED is reachable from any state, including FAILED itself.
            case LoginState.FAILED:
                return true;

            // UPDATING_TOKEN can only be entered from an idle, finished or failed state, and the
            // only target this switch allows from it is FAILED.
            case LoginState.UPDATING_TOKEN:
                return currentState == LoginState.READY_TO_START
                        || currentState == LoginState.AUTHORIZATION_TOKEN_RETRIEVED
                        || currentState == LoginState.FAILED;
        }
        // Unknown target codes match no case and are rejected.
        return false;
    }
}
