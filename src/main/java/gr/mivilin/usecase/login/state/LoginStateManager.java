/*
 * Tracks the login state, starting at READY_TO_START, and applies a requested change only when
 * LoginStateValidator allows it.
 */
package gr.mivilin.usecase.login.state;

public class LoginStateManager implements ILoginStateManager {
    @LoginState.LoginStateEnum
    private int mState = LoginState.READY_TO_START;
    private final ILoginStateValidator mLoginStateValidator = new LoginStateValidator();

    public void changeState(int newState) {
        // A rejected transition is dropped silently, so callers must read getState to learn
        // whether the change took effect.
        if (mLoginStateValidator.isValid(newState, mState)) {
            mState = newState;
        }
    }

    @LoginState.LoginStateEnum
    public int getState() {
        return mState;
    }
}
