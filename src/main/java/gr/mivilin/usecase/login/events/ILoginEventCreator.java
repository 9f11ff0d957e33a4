/*
 * Contract for announcing each step of a login flow: identity server received, partial token
 * received, user list received, full token received, or failure with a message. In
 * EventBusLoginEventCreator each step becomes one sticky event.
 */
package gr.mivilin.usecase.login.events;

import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.login.models.PartialToken;
import gr.mivilin.usecase.login.models.User;

import java.util.ArrayList;

public interface ILoginEventCreator {

    void createOnReceiveIdentityServerEvent(String IdentityServer);

    void createOnReceivePartialTokenEvent(PartialToken partialToken);

    void createOnReceiveUsersEvent(ArrayList<User> users);

    void createOnReceiveTokenEvent(LoginToken loginToken);

    void createOnFailureEvent(String errorMessage);
}
