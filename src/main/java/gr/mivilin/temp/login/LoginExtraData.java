/*
 * Sends the LoginExtraData web request, which adds a JSON description of the device and the
 * enhanced-security flag to the usual sync credentials and login name. login reads the flag from
 * shared preferences and uses it to decide whether the password goes out through Utils.Encrypt or
 * unchanged. The parameter builder then reads both fields, so login must set them first.
 */
package gr.mivilin.temp.login;

import android.os.Build;

import com.google.gson.Gson;

import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.temp.DeviceData;

public class LoginExtraData extends LoginCall {
    private String username;
    private String password;
    private boolean enhancedSecurity;

    @Override
    public HttpResponseResult login(String username, String password) {
        this.username = username;
        // The flag is read on every call, and the same value both prepares the password and is
        // sent as the Enhanced parameter, so the request states which form of the password it
        // carries.
        this.enhancedSecurity = SharedPreferencesManager.getInstance().getEnhancedSecurity();

        if (enhancedSecurity)
            this.password = Utils.Encrypt(password);
        else
            this.password = password;

        return DatabaseFunctions.executeHttpRequest(getFileLog(), getWebServiceUrl(), getWebServiceMethod(), getParameterNames(), getParameterValues());
    }

    private String[] getParameterNames() {
        // Seven names, matched by position with the seven values built below.
        return new String[]{"CompanyID", "UserName", "Password", "LoginName", "LoginPassword", "DeviceData", "Enhanced"};
    }

    private String[] getParameterValues() {
        String appVersion = SessionParamsProvider.provide().getApplicationVersion();
        // Build.VERSION.RELEASE is the Android release string, and DeviceData adds the Android
        // prefix to it.
        DeviceData deviceData = new DeviceData(
                appVersion,
                Build.VERSION.RELEASE,
                MerchandiseApp.getInstance().getDeviceID(),
                MerchandiseApp.getInstance().getDeviceName()
        );

        Gson gson = new Gson();
        String deviceDataJson = gson.toJson(deviceData);

        // Enhanced is sent as the text true or false produced by String.valueOf.
        return new String[]{
                getSyncCompanyId(),
                getSyncUsername(),
                getSyncPassword(),
                username,
                password,
                deviceDataJson,
                String.valueOf(enhancedSecurity)
        };
    }

    public String getWebServiceMethod() {
        return "LoginExtraData";
    }

}
