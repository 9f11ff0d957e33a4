/*
 * Holds at most one deferred login callback together with its type code, and replays it to a
 * listener when asked.
 */
package gr.mivilin.usecase.login.pendingActions;

import gr.mivilin.usecase.login.LoginManager;

public interface IPendingUserActionsManager {
    void setPendingAction(@PendingUserActionTypes.PendingUserActionTypesEnum int actionType, IPendingAction action);

    int getPendingActionType();

    boolean hasPendingAction();

    void executePendingAction(LoginManager.LoginManagerListener listener);
}
