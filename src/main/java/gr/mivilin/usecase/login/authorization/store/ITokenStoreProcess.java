/*
 * Contract for saving a login token with its user and reading it back by user.
 */
package gr.mivilin.usecase.login.authorization.store;

import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.login.models.User;

public interface ITokenStoreProcess {

    void store(LoginToken token, User user);

    LoginToken retrieve(User user);

}
