/*
 * A deferred multi-user result: it keeps the user list given at construction and passes that same
 * list object to the listener's onMultipleUsers when executed.
 */
package gr.mivilin.usecase.login.pendingActions;

import gr.mivilin.usecase.login.LoginManager;
import gr.mivilin.usecase.login.models.User;

import java.util.ArrayList;

public class PendingUserSelection implements IPendingAction {
    private final ArrayList<User> mUsers;

    public PendingUserSelection(ArrayList<User> users) {
        this.mUsers = users;
    }

    @Override
    public void execute(LoginManager.LoginManagerListener listener) {
        listener.onMultipleUsers(mUsers);
    }
}
