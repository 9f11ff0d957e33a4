/*
 * Extends org.json.JSONArray so that getJSONObject returns this package's JSONObject, built from
 * the element's JSON text.
 */
package gr.mivilin.databasecommunication;

import org.json.JSONException;

public class JSONArray extends org.json.JSONArray{

	public JSONArray(String temPJsonString) throws JSONException {
		super(temPJsonString);
	}
	
	public JSONArray (){
		super();
	}
	
	@Override
	public JSONObject getJSONObject(int location) throws JSONException{
		
		return new JSONObject(super.getJSONObject(location).toString());
		
	}

}
