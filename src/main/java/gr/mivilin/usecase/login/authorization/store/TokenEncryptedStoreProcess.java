/*
 * Implements the token store contract with a store that keeps nothing and a retrieve that always
 * returns null.
 */
package gr.mivilin.usecase.login.authorization.store;

import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.login.models.User;

public class TokenEncryptedStoreProcess implements ITokenStoreProcess {

    @Override
    public LoginToken retrieve(User user) {
        return null;
    }

    @Override
    public void store(LoginToken token, User user) {

    }
}
