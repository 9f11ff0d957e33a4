/*
 * Walks initialization through a fixed sequence of states and tells an executor about each state
 * it enters. init builds the executor from the parameters and moves to STARTED. Callers then call
 * changeState for each later state, one step at a time. Each request is checked by a
 * NextStateValidatorImp against the current state. An illegal step resets the manager to
 * NOT_STARTED and throws, so a failed run can start over with init.
 */
package gr.mivilin.usecase.initialization.states;

import static gr.mivilin.usecase.initialization.states.InitializationState.CONFIGURATION_RETRIEVED;
import static gr.mivilin.usecase.initialization.states.InitializationState.DB_EXISTS;
import static gr.mivilin.usecase.initialization.states.InitializationState.FINISHED;
import static gr.mivilin.usecase.initialization.states.InitializationState.SLM_RETRIEVED;
import static gr.mivilin.usecase.initialization.states.InitializationState.STARTED;
import static gr.mivilin.usecase.initialization.states.InitializationState.XML_PARSED;

import androidx.annotation.NonNull;

import gr.mivilin.usecase.initialization.InitParams;
import gr.mivilin.usecase.initialization.InitStepsJobManagerFactory;
import gr.mivilin.usecase.initialization.InitializationStepsExecutor;
import gr.mivilin.usecase.initialization.states.validation.INextStateValidator;
import gr.mivilin.usecase.initialization.states.validation.NextStateValidatorImp;
import gr.mivilin.usecase.initialization.states.validation.NotValidStateException;

public class InitializationStateManager {

    /**
     * Starts at NOT_STARTED. Only changeState and reset write it.
     */
    @InitializationState.InitializationStateEnum
    private int mCurrentState = InitializationState.NOT_STARTED;

    /**
     * Stays null until init runs. Every state callback in changeState goes to this object, so init
     * must come first.
     */
    private InitializationStepsExecutor mInitializationStepsExecutor;

    /**
     * Decides which transitions are allowed. No setter is shown, so the transition table in
     * NextStateValidatorImp governs this manager.
     */
    private INextStateValidator mNextStateValidator = new NextStateValidatorImp();

    public void init(@NonNull InitParams params) {
        // A second init is refused until a failed transition or reset returns the state to
        // NOT_STARTED.
        if (mCurrentState != InitializationState.NOT_STARTED) {
            throw new RuntimeException("InitializationStateManager is already initialized");
        }
        mInitializationStepsExecutor = InitStepsJobManagerFactory.create(params);
        // NOT_STARTED to STARTED is the one transition the validator allows from a fresh manager.
        // Executor creation therefore has to come first, because STARTED immediately calls
        // onInitializationStarted.
        changeState(STARTED);
    }

    /**
     * Synchronized so the check and the assignment happen as one step. The lock is reentrant, so
     * an executor callback running on the same thread can call changeState again for the next
     * state.
     */
    public synchronized void changeState(@InitializationState.InitializationStateEnum int newState) {
        if (!isValidState(newState)) {
            // The state is captured before reset, so the exception reports the real starting
            // state. For example, going from DB_EXISTS to XML_PARSED resets to NOT_STARTED and
            // reports "from state 2 to state 5".
            int currentState = mCurrentState;
            reset();
            throw new NotValidStateException(currentState, newState);
        }

        // The state is stored before the executor is notified. A callback that moves on to the
        // next state is then validated against the state just entered.
        mCurrentState = newState;
        // Notify observers for this new state
        switch (newState) {
            case STARTED:
                mInitializationStepsExecutor.onInitializationStarted();
                break;
            case DB_EXISTS:
                mInitializationStepsExecutor.onDbExistence();
                break;
            case SLM_RETRIEVED:
                mInitializationStepsExecutor.onSlmRetrieved();
                break;
            case CONFIGURATION_RETRIEVED:
                mInitializationStepsExecutor.onConfigurationRetrieved();
                break;
            case XML_PARSED:
                mInitializationStepsExecutor.onXmlParsed();
                break;
            case FINISHED:
                mInitializationStepsExecutor.onInitializationFinished();
                break;
        }
    }

    public void reset() {
        mCurrentState = InitializationState.NOT_STARTED;
    }

    private boolean isValidState(final int nextState) {
        return mNextStateValidator.isValid(mCurrentState, nextState);
    }

}
