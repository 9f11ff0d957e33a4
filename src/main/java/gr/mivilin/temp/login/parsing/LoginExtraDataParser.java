/*
 * Parses the LoginExtraData response, which besides the salesman can carry a device state that is
 * written to shared preferences. The entry method checks the Success flag and hands off to
 * parseFailedCall or parseSuccessfulCall, and both decode the JsonResult string as a nested JSON
 * array. parseDeviceState reads a device state that defaults to 1, and parseSlm builds the
 * salesman. JSONExceptions thrown by any helper are caught in the entry method and become the
 * error message.
 */
package gr.mivilin.temp.login.parsing;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

import org.json.JSONException;

public class LoginExtraDataParser implements ILoginParser {
    @Override
    public LoginParsingResult parseLoginResult(JSONArray loginResults) {
        LoginParsingResult parsingResult = new LoginParsingResult();

        try {
            JSONObject callResult = loginResults.getJSONObject(0);

            if (callResult.isNull("Success")) {
                parsingResult.setErrorOccured(true);
                parsingResult.setErrorMessage("SUCCESS NULL");
                return parsingResult;
            }

            if (!callResult.getBoolean("Success")) {
                return parseFailedCall(callResult);
            }

            // A successful call with no JsonResult falls through and returns the empty result
            // created above, with no error and no salesman.
            if (!callResult.isNull("JsonResult")) {
                return parseSuccessfulCall(callResult);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            parsingResult.setErrorOccured(true);
            parsingResult.setErrorMessage(e.getMessage());
        }

        return parsingResult;
    }

    /**
     * Always returns an error result; the cases differ only in the message and in whether the
     * device status is stored.
     */
    private LoginParsingResult parseFailedCall(JSONObject callResult) throws JSONException {
        LoginParsingResult parsingResult = new LoginParsingResult();

        parsingResult.setErrorOccured(true);

        if (callResult.isNull("Description")) {
            parsingResult.setErrorMessage("UNKNOWN ERROR");
        } else {
            String errorMsg = callResult.getString("Description");

            // A blank description is replaced with the localized invalid username or password
            // text, and in that case the device state is not read even when JsonResult is present.
            if (StringUtils.isBlank(errorMsg)) {
                errorMsg = MerchandiseApp.getAppContext().getString(R.string.MainAlertDialogInvalidUsernameOrPassword);
            } else if (!callResult.isNull("JsonResult")) {
                JSONArray status = new JSONArray(callResult.getString("JsonResult"));
                JSONObject results = status.getJSONObject(0);
                int deviceState = parseDeviceState(results);
                SharedPreferencesManager.getInstance().setDeviceStatus(deviceState);
            }

            parsingResult.setErrorMessage(errorMsg);
        }

        return parsingResult;
    }

    private LoginParsingResult parseSuccessfulCall(JSONObject callResult) throws JSONException {
        JSONArray queryResults = new JSONArray(callResult.getString("JsonResult"));
        int deviceState;
        Slm loggedInSalesMan = null;

        // A single row holds only the device state and leaves the salesman null. Otherwise row 0
        // is the salesman and row 1 is the device state, and any further rows are ignored.
        if (queryResults.length() == 1) {
            JSONObject deviceStateResults = queryResults.getJSONObject(0);
            deviceState = parseDeviceState(deviceStateResults);
        } else {
            JSONObject loginResult = queryResults.getJSONObject(0);
            loggedInSalesMan = parseSlm(loginResult);
            JSONObject deviceStateResults = queryResults.getJSONObject(1);
            deviceState = parseDeviceState(deviceStateResults);
        }

        // The device status is saved in both branches before the result is built, so it is stored
        // even when no salesman is found.
        SharedPreferencesManager.getInstance().setDeviceStatus(deviceState);

        LoginParsingResult parsingResult = new LoginParsingResult();

        parsingResult.setResult(loggedInSalesMan);

        return parsingResult;
    }

    /**
     * A missing or null devicestate is treated as 1.
     */
    private int parseDeviceState(JSONObject callResult) throws JSONException {
        if (!callResult.isNull("devicestate"))
            return callResult.getInt("devicestate");
        else
            return 1;
    }

    /**
     * Returns null when slmid is absent or null, which leaves the parsing result with no salesman
     * and no error flag.
     */
    private Slm parseSlm(JSONObject loginResult) throws JSONException {
        if (!loginResult.isNull("slmid")) {
            Slm loggedInSalesMan = new Slm();

            loggedInSalesMan.setSlmid(loginResult.optString("slmid"));

            if (!loginResult.isNull("slmname"))
                loggedInSalesMan.setSlmname(loginResult.getString("slmname"));

            if (!loginResult.isNull("slmcode"))
                loggedInSalesMan.setSlmcode(loginResult.getString("slmcode"));

            if (!loginResult.isNull("slmtype"))
                loggedInSalesMan.setSlmType(loginResult.getInt("slmtype"));

            if (!loginResult.isNull("MustChangePassword"))
                loggedInSalesMan.setMustChangePassword(loginResult.getInt("MustChangePassword"));

            return loggedInSalesMan;
        } else {
            return null;
        }
    }
}
