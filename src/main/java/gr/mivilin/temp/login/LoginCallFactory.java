/*
 * Picks the login request class either by web method name or by server version and the security
 * flag.
 */
package gr.mivilin.temp.login;

import gr.mivilin.temp.webservice.version.WebServiceVersionComparator;

public final class LoginCallFactory {
    public static ILoginCall getLoginCall(String webServiceMethod) {
        switch (webServiceMethod) {
            case "Login2":
                return new EnhancedSecurityLogin();

            case "GetDataTable2":
                return new Login();

            case "LoginExtraData":
                return new LoginExtraData();

            // Any unknown name falls back to the plain Login, the same class used for
            // GetDataTable2.
            default:
                return new Login();
        }
    }

    public static ILoginCall getLoginCall(boolean enhancedSecurity) {
        // Server version is checked before the flag. A server newer than 1.0.2018.0112 always gets
        // LoginExtraData. Otherwise true selects Login2 and false selects GetDataTable2.
        String version = WebServiceVersionComparator.currentIsNewerThan("1.0.2018.0112") ? "LoginExtraData" : enhancedSecurity ? "Login2" : "GetDataTable2";

        return getLoginCall(version);
    }
}
