/*
 * Contract for deciding whether a login token may still be used.
 */
package gr.mivilin.usecase.login.authorization.validation;

import gr.mivilin.usecase.login.models.LoginToken;

public interface ITokenValidationProcess {

    boolean isValid(LoginToken token);
}
