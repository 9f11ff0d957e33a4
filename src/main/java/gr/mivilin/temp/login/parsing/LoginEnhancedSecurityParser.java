/*
 * Parses the Login2 response. Its first array element carries a Success flag, an optional
 * Description and a JsonResult string that itself holds a JSON array with the salesman row. A
 * missing or false Success gives an error result, while a true one with a salesman id gives a
 * filled Slm. JSON exceptions are caught and reported as the error message.
 */
package gr.mivilin.temp.login.parsing;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.merchandizeClasses.Slm;

import org.json.JSONException;

public class LoginEnhancedSecurityParser implements ILoginParser {
    @Override
    public LoginParsingResult parseLoginResult(JSONArray loginResults) {
        LoginParsingResult parsingResult = new LoginParsingResult();

        try {
            JSONObject callResult = loginResults.getJSONObject(0);

            // This is checked first, so a missing flag produces the fixed message SUCCESS NULL.
            if (callResult.isNull("Success")) {
                parsingResult.setErrorOccured(true);
                parsingResult.setErrorMessage("SUCCESS NULL");
                return parsingResult;
            }

            if (!callResult.getBoolean("Success")) {
                parsingResult.setErrorOccured(true);

                // A failed call with no description falls back to UNKNOWN ERROR.
                if (callResult.isNull("Description")) {
                    parsingResult.setErrorMessage("UNKNOWN ERROR");
                } else {
                    parsingResult.setErrorMessage(callResult.getString("Description"));
                }

                return parsingResult;
            }

            // A successful call with no JsonResult, or whose first row lacks slmid, returns a
            // result with no error flag and no salesman set.
            if (!callResult.isNull("JsonResult")) {
                // JsonResult is a string that contains JSON, so it is parsed a second time, and
                // only its first row is read.
                JSONArray queryResults = new JSONArray(callResult.getString("JsonResult"));
                JSONObject loginResult = queryResults.getJSONObject(0);

                if (!loginResult.isNull("slmid")) {
                    Slm loggedInSalesMan = new Slm();
                    loggedInSalesMan.setSlmid(loginResult.optString("slmid"));

                    if (!loginResult.isNull("slmname"))
                        loggedInSalesMan.setSlmname(loginResult.getString("slmname"));

                    if (!loginResult.isNull("slmcode"))
                        loggedInSalesMan.setSlmcode(loginResult.getString("slmcode"));

                    if (!loginResult.isNull("slmtype"))
                        loggedInSalesMan.setSlmType(loginResult.getInt("slmtype"));

                    // This parser and the extra-data parser read MustChangePassword, but the plain
                    // LoginParser does not.
                    if (!loginResult.isNull("MustChangePassword"))
                        loggedInSalesMan.setMustChangePassword(loginResult.getInt("MustChangePassword"));

                    parsingResult.setResult(loggedInSalesMan);
                }
            }

        } catch (JSONException e) {
            // A JSONException from any step above ends here and becomes an error result that
            // carries the exception message.
            e.printStackTrace();
            parsingResult.setErrorOccured(true);
            parsingResult.setErrorMessage(e.getMessage());
        }

        return parsingResult;
    }
}
