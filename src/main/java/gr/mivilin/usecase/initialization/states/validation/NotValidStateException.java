/*
 * Unchecked exception raised when a requested initialization state change is not allowed. The
 * message carries both raw state numbers.
 */
package gr.mivilin.usecase.initialization.states.validation;

import gr.mivilin.usecase.initialization.states.InitializationState;

public class NotValidStateException extends RuntimeException {

    public NotValidStateException(@InitializationState.InitializationStateEnum int currentState,
                                  @InitializationState.InitializationStateEnum int nextState) {
        // Builds the message from the two ints, for example "from state 3 to state 6". The private
        // constructor only passes it on.
        this("Application initialization error. You can not go from state " + currentState + " to state " + nextState);
    }

    private NotValidStateException(final String message) {
        super(message);
    }
}
