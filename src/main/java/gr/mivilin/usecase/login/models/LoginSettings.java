/*
 * Holds the sync username, sync password and web service URL as read-only values. The public
 * constructor takes them in password, username, URL order, which callers must follow since all
 * three are strings and a swap would still compile.
 */
package gr.mivilin.usecase.login.models;

public class LoginSettings
{

    protected String syncPassword;

    protected String webServiceURL;

    protected String syncUsername;


    public LoginSettings(String syncPassword, String syncUsername, String webServiceURL) {
        this.syncPassword=syncPassword;
        this.syncUsername = syncUsername;
        this.webServiceURL=webServiceURL;
    }

    //protected to allow extension from subclass
    protected LoginSettings(){}


    public String getSyncPassword() {
        return syncPassword;
    }


    public String getWebServiceURL() {
        return webServiceURL;
    }

    public String getSyncUsername() {
        return syncUsername;
    }
}
