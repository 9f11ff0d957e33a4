/*
 * Decides whether moving from currentState to newState is an allowed login transition.
 */
package gr.mivilin.usecase.login.state;

public interface ILoginStateValidator {
    boolean isValid(@LoginState.LoginStateEnum int newState,@LoginState.LoginStateEnum int currentState);
}
