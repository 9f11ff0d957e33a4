/*
 * Accepts any non-null token with no expiry check. The factory picks it when no internet is
 * available.
 */
package gr.mivilin.usecase.login.authorization.validation;

import gr.mivilin.usecase.login.models.LoginToken;

public class OfflineTokenValidationProcess implements ITokenValidationProcess {

    @Override
    public boolean isValid(LoginToken token) {
        return token != null;
    }
}
