/*
 * Declares the login steps: discover the identity server, get a partial token, list the tenant
 * users it allows, then get the full token for a chosen user. Results arrive through the attached
 * ILoginEventCreator rather than as return values.
 */
package gr.mivilin.usecase.login.net;

import gr.mivilin.usecase.login.events.ILoginEventCreator;
import gr.mivilin.usecase.login.models.PartialToken;
import gr.mivilin.usecase.login.models.User;

/**
 * This Interface holds all the Method Signatures regarding the Login Service
 */
public interface ILoginCalls
{

    String FORGOT_PASSWORD_URL_SUFFIX = "/account/ForgotPassword";

    void getIdentityServer();

    void getPartialToken(String username, String password, String identityServer);

    void getToken(String username, String password, User selectedUser);

    void requestUsers(PartialToken partialToken);

    void attachLoginEventCreator(ILoginEventCreator loginEventCreator);
}
