/*
 * Login flow contract: login starts it, selectUser picks among several users, updateToken
 * re-requests a token, and a listener receives the results.
 */
package gr.mivilin.usecase.login;

import gr.mivilin.usecase.login.models.User;

public interface ILoginManager {

    // =============================== Methods =======================================
    void login(final String username, final String password);

    void updateToken(String username, String password, User user);

    void selectUser(final User user);

    void setLoginManagerListener(final LoginManager.LoginManagerListener loginManagerListener);

}
