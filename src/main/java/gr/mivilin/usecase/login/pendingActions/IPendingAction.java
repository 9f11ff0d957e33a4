/*
 * A callback held back until a LoginManagerListener is available to receive it.
 */
package gr.mivilin.usecase.login.pendingActions;

import gr.mivilin.usecase.login.LoginManager;

public interface IPendingAction {
    void execute(LoginManager.LoginManagerListener listener);
}
