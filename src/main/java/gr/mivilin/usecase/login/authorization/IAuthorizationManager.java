/*
 * Contract for storing and reading a user's login token, checking whether a user is still
 * authorized, revoking that authorization, and reading or replacing the cached list of known
 * users.
 */
package gr.mivilin.usecase.login.authorization;

import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.login.models.User;

import java.util.ArrayList;

public interface IAuthorizationManager {

    void storeToken(LoginToken token, User user);

    LoginToken getStoredToken(User user);

    User getLastAuthorizedUser();

    boolean isAuthorized(User user);

    void removeAuthorization(User user);

    void setUsers(ArrayList<User> users);

    ArrayList<User> getUsers();
}
