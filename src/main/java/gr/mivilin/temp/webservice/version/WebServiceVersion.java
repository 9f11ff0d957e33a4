/*
 * Asks the web service for its version through the GetWebServiceVersion2 call. The request carries
 * the company, user name, password and application version. The no-argument getVersion sends the
 * request with the stored sync settings. It turns the XML reply into a JSON array through
 * processHttpResponseResult and reads Description from the first object. Any failure along that
 * path leaves the default string "0.0.0000.0000".
 */
package gr.mivilin.temp.webservice.version;

import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.databasecommunication.ConvertJSONStringToArray;
import gr.mivilin.databasecommunication.DatabaseCommunicationProperties;
import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.databasecommunication.XMLFromDotNetWSToJSONString;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import org.json.JSONException;

public class WebServiceVersion {

	/**
	 * The debug flag from the preferences is passed as the first argument of executeHttpRequest;
	 * the names and values are paired by index.
	 */
	public static HttpResponseResult getVersion(String url, String companyIDSync, String userNameSync, String passWordSync) {
		
		return DatabaseFunctions.executeHttpRequest(    SharedPreferencesManager.getInstance().getDebugFileEnabled(),
                                                        url,
                                                        "GetWebServiceVersion2",
                                                        getParameters(),
                                                        getValues(companyIDSync, userNameSync, passWordSync));

	}

    public static String getVersion() {

        SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance();

        // Returned unchanged when the request fails, the status is not 200, the conversion reports
        // an error, or Description is unusable. It matches the comparator's pattern and has all
        // fields zero, so it never compares as newer than a well-formed version.
        String serverVersion = "0.0.0000.0000";

        HttpResponseResult httpResponseResult = WebServiceVersion.getVersion(preferencesManager.getURL(),
                                                                             String.valueOf(preferencesManager.getSyncCompanyID()),
                                                                             preferencesManager.getSyncUsername(),
                                                                             preferencesManager.getSyncPassword());

        if (!httpResponseResult.getErrorOccured() && httpResponseResult.getHttpStatusCode() == 200) {

            CoreDatabaseProperties databaseProperties = new CoreDatabaseProperties(MerchandiseApp.getAppContext());

            ConversionResult conversionResult = WebServiceVersion.processHttpResponseResult(httpResponseResult,
                                                                                            databaseProperties);
            if (!conversionResult.getErrorOccured()) {

                try {

                    // The cast and index 0 assume the result is a non-empty JSONArray; any
                    // exception here is swallowed by the empty catch, so the default is kept.
                    JSONObject jsonObject = ((JSONArray) conversionResult.getResult()).getJSONObject(0);

                    // A blank Description, or the text null, is turned into an exception so that
                    // the same catch path keeps the default.
                    if (!checkForDescription(jsonObject))
                        throw new JSONException("Missing Description");

                    serverVersion = jsonObject.getString("Description");

                } catch (Exception e) {}

            }

        }

        return serverVersion;

    }
    /**
     * Returns false when Description is empty after trimming, or equals "null" in any letter case.
     */
    private static boolean checkForDescription(JSONObject jsonObject) throws JSONException {
        return !jsonObject.getString("Description").trim().equalsIgnoreCase("")   &&
               !jsonObject.getString("Description").equalsIgnoreCase("null");
    }

	private static String [] getParameters() {

		String [] parameters = new String[4];

		parameters[0] = "CompanyID";
		parameters[1] = "UserName";
		parameters[2] = "Password";
        parameters[3] = "ApplicationVersion";

		return parameters;

	}

	/**
	 * The order must match getParameters: company, user, password, then the application version
	 * from the session.
	 */
	private static String[] getValues(String companyIDSync, String userNameSync, String passWordSync) {

        ISessionParams sessionParams = SessionParamsProvider.provide();

		String[] values = new String[4];

		values[0] = companyIDSync;
		values[1] = userNameSync;
		values[2] = passWordSync;
        values[3] = sessionParams.getApplicationVersion();

		return values;
	}
	
	
	
	
	/**
	 * Converts in two stages, first from the .NET XML reply to a JSON string, then from that
	 * string to an array. On failure, fromXml records the stage: true if the XML step failed,
	 * false if the array step failed. On success the flag is not set here.
	 */
	public static ConversionResult processHttpResponseResult(HttpResponseResult result, DatabaseCommunicationProperties databaseProperties) {
		
		XMLFromDotNetWSToJSONString xmlConverter = new XMLFromDotNetWSToJSONString();
		gr.mivilin.databasecommunication.ConversionResult conversionResultFromXML;
		conversionResultFromXML = xmlConverter.convertToJSON(result.getResult(), databaseProperties);
		
		if(conversionResultFromXML.getErrorOccured()){
			
			conversionResultFromXML.setFromXml(true);
			
			return conversionResultFromXML;
			
		}
		else{
			
			
			String json = conversionResultFromXML.getResult().toString();
			
			ConvertJSONStringToArray jsonArrayConverter = new ConvertJSONStringToArray();
			gr.mivilin.databasecommunication.ConversionResult conversionResult;
			
			conversionResult = jsonArrayConverter.convertToArray(json);
			
			if(conversionResult.getErrorOccured())
				conversionResult.setFromXml(false);

			return conversionResult;
			
		}

	}
	
}
