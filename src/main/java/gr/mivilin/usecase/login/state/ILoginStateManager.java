/*
 * Holds the current login state and accepts requested moves between LoginState values.
 */
package gr.mivilin.usecase.login.state;

public interface ILoginStateManager {
    void changeState(@LoginState.LoginStateEnum int newState);

    @LoginState.LoginStateEnum
    int getState();
}
