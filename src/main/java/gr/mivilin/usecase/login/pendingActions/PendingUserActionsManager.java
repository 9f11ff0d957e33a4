/*
 * A single-slot store for a deferred login callback. setPendingAction overwrites any earlier
 * action and type. executePendingAction runs the stored action once against the given listener and
 * then empties the slot.
 */
package gr.mivilin.usecase.login.pendingActions;

import gr.mivilin.usecase.login.LoginManager;

public class PendingUserActionsManager implements IPendingUserActionsManager {
    /**
     * This defaults to 0, which equals NO_ACTION, so a new manager reports nothing pending.
     */
    private int mPendingActionType;
    private IPendingAction mPendingAction;

    @Override
    public void setPendingAction(@PendingUserActionTypes.PendingUserActionTypesEnum int actionType, IPendingAction action) {
        this.mPendingActionType = actionType;
        this.mPendingAction = action;
    }

    public int getPendingActionType() {
        return mPendingActionType;
    }

    @Override
    public boolean hasPendingAction() {
        // This checks the type code, not the action: after setPendingAction(SELECT_USER, null) it
        // reports true, yet executePendingAction does nothing and leaves the type unchanged.
        return mPendingActionType != PendingUserActionTypes.NO_ACTION;
    }

    @Override
    public void executePendingAction(LoginManager.LoginManagerListener listener) {
        if (mPendingAction != null) {
            mPendingAction.execute(listener);
            // The slot is cleared only after execute returns, so if execute throws, the action
            // stays pending.
            mPendingAction = null;
            mPendingActionType = PendingUserActionTypes.NO_ACTION;
        }
    }
}
