/*
 * Returns the shared LoginManager instance, typed as ILoginManager.
 */
package gr.mivilin.usecase.login;

public final class LoginManagerFactory {

    public static ILoginManager getLoginManager() {
        return LoginManager.newInstance();
    }

}
