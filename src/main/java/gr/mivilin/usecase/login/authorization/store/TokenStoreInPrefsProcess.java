/*
 * Keeps one token in shared preferences. store writes the token, the user's SLM id and the user as
 * the previous logged-in user. retrieve returns that single token.
 */
package gr.mivilin.usecase.login.authorization.store;

import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.login.models.User;

public class TokenStoreInPrefsProcess implements ITokenStoreProcess {

    @Override
    public void store(LoginToken token, User user) {
        SharedPreferencesManager manager = SharedPreferencesManager.getInstance();
        manager.setAuthorizationToken(token);
        // The user is dereferenced here, so it must not be null.
        manager.setPreviousLoggedInSLMID(user.getSlmId());
        manager.setPreviousLoggedInUser(user);
    }

    @Override
    public LoginToken retrieve(User user) {
        // The user argument is not used, so whatever token was stored last is returned for any
        // user.
        return SharedPreferencesManager.getInstance().getAuthorizationToken();
    }
}
