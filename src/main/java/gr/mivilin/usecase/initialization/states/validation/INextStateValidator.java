package gr.mivilin.usecase.initialization.states.validation;

import gr.mivilin.usecase.initialization.states.InitializationState;

/** Implementing classes are able to validate the new state to which we want to go from our current one */
public interface INextStateValidator {

    /**
     * Returns whether nextState may follow currentState; it is checked before the manager stores
     * nextState.
     */
    boolean isValid(@InitializationState.InitializationStateEnum int currentState,
                @InitializationState.InitializationStateEnum int nextState);

}
