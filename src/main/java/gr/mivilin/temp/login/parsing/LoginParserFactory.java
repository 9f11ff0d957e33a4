/*
 * Chooses the response parser with the same order of checks as
 * LoginCallFactory.getLoginCall(boolean): first whether the server is newer than 1.0.2018.0112,
 * then the enhanced-security flag. Here the flag is read from shared preferences instead of being
 * passed in as an argument.
 */
package gr.mivilin.temp.login.parsing;

import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.temp.webservice.version.WebServiceVersionComparator;

public class LoginParserFactory {
    public static ILoginParser getLoginParser() {
        boolean enhancedSecurity = SharedPreferencesManager.getInstance().getEnhancedSecurity();

        if (WebServiceVersionComparator.currentIsNewerThan("1.0.2018.0112")) {
            return new LoginExtraDataParser();
        } else if (enhancedSecurity) {
            return new LoginEnhancedSecurityParser();
        } else {
            return new LoginParser();
        }
    }
}
