/*
 * Creates a new AuthorizationManager on each call, exposed only as the interface.
 */
package gr.mivilin.usecase.login.authorization;

public final class AuthorizationManagerFactory {

    public static IAuthorizationManager getManager(){
        return new AuthorizationManager();
    }
}
