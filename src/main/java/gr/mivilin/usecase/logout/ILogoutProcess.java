/*
 * Shuts down a session; each implementation decides how to use the isUserLogOut flag.
 */
package gr.mivilin.usecase.logout;

public interface ILogoutProcess {
    void exit(boolean isUserLogOut);
}
