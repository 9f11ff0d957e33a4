/*
 * Allows each initialization state to move only to the state directly after it in
 * InitializationState. For example, 2 to 3 is valid, while 2 to 2, 3 to 2 and 2 to 4 are not.
 * FINISHED has no successor, so after it only a reset leads anywhere.
 */
package gr.mivilin.usecase.initialization.states.validation;

import gr.mivilin.usecase.initialization.states.InitializationState;

public class NextStateValidatorImp implements INextStateValidator {
    @Override
    public boolean isValid(@InitializationState.InitializationStateEnum int currentState,
                           @InitializationState.InitializationStateEnum int nextState) {

        return (currentState == InitializationState.NOT_STARTED && nextState == InitializationState.STARTED) ||
                (currentState == InitializationState.STARTED && nextState == InitializationState.DB_EXISTS) ||
                (currentState == InitializationState.DB_EXISTS && nextState == InitializationState.SLM_RETRIEVED) ||
                (currentState == InitializationState.SLM_RETRIEVED && nextState == InitializationState.CONFIGURATION_RETRIEVED) ||
                (currentState == InitializationState.CONFIGURATION_RETRIEVED && nextState == InitializationState.XML_PARSED) ||
                (currentState == InitializationState.XML_PARSED && nextState == InitializationState.FINISHED);
    }

}
