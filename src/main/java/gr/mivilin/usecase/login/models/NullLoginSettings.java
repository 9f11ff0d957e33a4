/*
 * Login settings with all three values set to empty strings instead of null.
 */
package gr.mivilin.usecase.login.models;

public class NullLoginSettings extends LoginSettings {

    public NullLoginSettings() {
        syncPassword="";
        syncUsername="";
        webServiceURL="";
    }
}
