package gr.mivilin.databasecommunication;

import org.json.JSONException;

/**
 * Simple class which is responsible for converting string to JSONarrays using the json classes.
 * 
 */
public class ConvertJSONStringToArray {
	
	public ConversionResult convertToArray(final String jsonString) {
		ConversionResult result = new ConversionResult();
		try {
			JSONArray jArray = new JSONArray(jsonString);
			
			result.setResult(jArray);
		} catch (JSONException e) {
			
			result.setErrorMessage(e.getMessage());
			result.setErrorOccured(true);
			e.printStackTrace();
		}
		return result;

	}
}
