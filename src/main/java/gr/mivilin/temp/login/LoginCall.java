/*
 * Shared base for the login calls. It supplies the endpoint URL, sync credentials, company id, app
 * version and file-log flag, reading each one again from shared preferences or session parameters
 * on every call.
 */
package gr.mivilin.temp.login;

import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.SessionParamsProvider;

public abstract class LoginCall implements ILoginCall {
    public String getWebServiceUrl() {
        return SharedPreferencesManager.getInstance().getURL();
    }

    public String getSyncUsername() {
        return SharedPreferencesManager.getInstance().getSyncUsername();
    }

    public String getSyncPassword() {
        return SharedPreferencesManager.getInstance().getSyncPassword();
    }

    public String getSyncCompanyId() {
        // The numeric company id is turned into a string because every request parameter is passed
        // as a string.
        return Integer.toString(SharedPreferencesManager.getInstance().getSyncCompanyID());
    }

    public String getApplicationVersion() {
        return SessionParamsProvider.provide().getApplicationVersion();
    }

    public Boolean getFileLog() {
        return SharedPreferencesManager.getInstance().getDebugFileEnabled();
    }
}
