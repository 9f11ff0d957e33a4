/*
 * Parses the plain GetDataTable2 response, where the array holds the query rows directly with no
 * Success wrapper. The first row becomes an Slm when it has a slmid. Otherwise the result has no
 * salesman and no error, and a JSONException sets the error flag with the exception message.
 */
package gr.mivilin.temp.login.parsing;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.merchandizeClasses.Slm;

import org.json.JSONException;

public class LoginParser implements ILoginParser {
    @Override
    public LoginParsingResult parseLoginResult(JSONArray loginResults) {
        LoginParsingResult parsingResult = new LoginParsingResult();

        try {
            JSONObject loginResult = loginResults.getJSONObject(0);

            // Only the first row is read. Name, code and type are each set only when present and
            // not null, and MustChangePassword is not read here.
            if (!loginResult.isNull("slmid")) {
                Slm loggedInSalesMan = new Slm();
                loggedInSalesMan.setSlmid(loginResult.optString("slmid"));

                if (!loginResult.isNull("slmname"))
                    loggedInSalesMan.setSlmname(loginResult.getString("slmname"));

                if (!loginResult.isNull("slmcode"))
                    loggedInSalesMan.setSlmcode(loginResult.getString("slmcode"));

                if (!loginResult.isNull("slmtype"))
                    loggedInSalesMan.setSlmType(loginResult.getInt("slmtype"));

                parsingResult.setResult(loggedInSalesMan);
            }

        } catch (JSONException e) {
            e.printStackTrace();

            parsingResult.setErrorOccured(true);
            parsingResult.setErrorMessage(e.getMessage());
        }

        return parsingResult;
    }
}
