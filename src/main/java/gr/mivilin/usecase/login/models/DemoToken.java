/*
 * Marks a login token as a demo session by setting its flag at construction.
 */
package gr.mivilin.usecase.login.models;

public final class DemoToken extends LoginToken {
    public DemoToken() {
        isDemo=true;
    }
}
