/*
 * A logout that only removes the user's identity. It unsubscribes from the demo tenant's Firebase
 * topic in demo mode, resets the support user, removes the last authorized user's authorization
 * and blanks the stored database name. It ignores isUserLogOut, and it neither stops services nor
 * clears caches or session parameters.
 */
package gr.mivilin.usecase.logout;

import com.google.firebase.messaging.FirebaseMessaging;

import gr.mivilin.merchandize.communication.SupportAndCommunication;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.usecase.login.authorization.AuthorizationManagerFactory;
import gr.mivilin.usecase.login.authorization.IAuthorizationManager;
import gr.mivilin.usecase.login.models.User;

public class BeforeSyncLogOutProcess implements ILogoutProcess {
    private ISessionParams mSessionParams = SessionParamsProvider.provide();

    public void exit(boolean isUserLogOut) {
        IAuthorizationManager authorizationManager = AuthorizationManagerFactory.getManager();
        // The user is read before removeAuthorization, which takes it as its argument.
        User lastAuthorizedUser = authorizationManager.getLastAuthorizedUser();
        // UnSubscribe from demo notifications
        if (mSessionParams.isDemoMode()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(mSessionParams.getFirebaseDemoTenantId());
        }
        new SupportAndCommunication().resetUser();

        authorizationManager.removeAuthorization(lastAuthorizedUser);
        SharedPreferencesManager.getInstance().setDatabaseName("");
    }
}
