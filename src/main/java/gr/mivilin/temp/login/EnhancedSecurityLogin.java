/*
 * Sends a login request to the Login2 web method, pairing the stored sync credentials with the
 * user's login name and the password passed through Utils.Encrypt. login stores its arguments in
 * fields first, because the parameter builder reads those fields and not the arguments.
 */
package gr.mivilin.temp.login;

import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;

public class EnhancedSecurityLogin extends LoginCall {
    private String username;
    private String password;

    @Override
    public HttpResponseResult login(String username, String password) {
        this.username = username;
        this.password = password;

        return DatabaseFunctions.executeHttpRequest(getFileLog(), getWebServiceUrl(), getWebServiceMethod(), getParameterNames(), getParameterValues());
    }

    private String[] getParameterNames() {
        // Names pair with getParameterValues by position, so both arrays must keep the same order
        // and a length of six.
        return new String[]{"CompanyID", "UserName", "Password", "LoginName", "LoginPassword", "ApplicationVersion"};
    }

    private String[] getParameterValues() {
        return new String[]{
                getSyncCompanyId(),
                getSyncUsername(),
                getSyncPassword(),
                username,
                Utils.Encrypt(password),
                getApplicationVersion()
        };
    }

    /**
     * The same name is the key that LoginCallFactory maps back to this class.
     */
    public String getWebServiceMethod() {
        return "Login2";
    }
}
