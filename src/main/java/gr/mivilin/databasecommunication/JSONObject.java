package gr.mivilin.databasecommunication;

import java.util.Iterator;
import java.util.Locale;

/**
 * Wraps org.json.JSONObject so that names are found whatever their case: a lookup or write uses
 * the stored key that equals the name ignoring case, or else the lowercased name. "Name" and
 * "NAME" address the same entry, also for keys parsed from text such as "Success".
 */
public class JSONObject extends org.json.JSONObject {
	
	public JSONObject() {
		super();
	}
	
	/**
	 * Parsed keys are stored as written; the accessors below find them ignoring case.
	 */
	public JSONObject(String content) throws org.json.JSONException{
		super(content);
	}
	
	/**
	 * Returns the stored key that equals the name ignoring case, or the lowercased name when no
	 * such key is stored. Locale.ENGLISH keeps lowercasing independent of the device locale;
	 * under a Turkish locale "ID" would become "ıd" and miss the key.
	 */
	private String key(String name) {
		final String lowerCaseName = name.toLowerCase(Locale.ENGLISH);
		if (super.has(lowerCaseName)) {
			return lowerCaseName;
		}
		final Iterator<?> keys = this.keys();
		while (keys.hasNext()) {
			final String key = keys.next().toString();
			if (name.equalsIgnoreCase(key)) {
				return key;
			}
		}
		return lowerCaseName;
	}
	
	public boolean has(String name) {
		return super.has(key(name));
	}
	
	public java.lang.Object get(String name)
            throws org.json.JSONException {
		// A null name throws NullPointerException here and in every override below.
		return super.get(key(name));
	}
	
	public boolean getBoolean(String name)
            throws org.json.JSONException {
		return super.getBoolean(key(name));
	}
	
	public double getDouble(String name)
            throws org.json.JSONException {
		return super.getDouble(key(name));
	}
	
	public int getInt(String name)
            throws org.json.JSONException {
		return super.getInt(key(name));
	}
	
	public long getLong(String name)
            throws org.json.JSONException {
		return super.getLong(key(name));
	}
	
	public java.lang.String getString(String name)
            throws org.json.JSONException {
		return super.getString(key(name));
	}
	
	public gr.mivilin.databasecommunication.JSONArray getJSONArray(String name)
            throws org.json.JSONException {
		// The array is rebuilt from its text, so the result is a separate copy and changes to it
		// do not reach this object.
		String value = super.getJSONArray(key(name)).toString();
		return new gr.mivilin.databasecommunication.JSONArray(value);
	}
	
	public gr.mivilin.databasecommunication.JSONObject getJSONObject(String name)
            throws org.json.JSONException {
		// A separate copy as well, whose keys are found ignoring case too.
		String value = super.getJSONObject(key(name)).toString();
		return new gr.mivilin.databasecommunication.JSONObject(value);
	}
	
	public boolean isNull(String name) {
		return super.isNull(key(name));
	}

	// Returns true when a key matching the name (case-insensitively) exists
	public boolean isNull(String name, boolean checkExistance) {
		// Compares against every key without lowercasing, so it also finds mixed-case keys from
		// parsed content. The cost grows with the number of keys.
		final Iterator<?> keys = this.keys();
		 
        while(keys.hasNext()){
            final String key = keys.next().toString();
            if(name.equalsIgnoreCase(key))
                return true;
        }
		return false;
	}
	
	public java.lang.Object opt(String name) {
		return super.opt(key(name));
	}
	
	public boolean optBoolean(String name) {
		return super.optBoolean(key(name));
	}
	
	public boolean optBoolean(String name,
                              boolean defaultValue) {
		return super.optBoolean(key(name), defaultValue);
	}
	
	public double optDouble(String name) {
		return super.optDouble(key(name));
	}
	
	public double optDouble(String name,
                            double defaultValue) {
		return super.optDouble(key(name), defaultValue);
	}
	
	public int optInt(String name) {
		return super.optInt(key(name));
	}
	
	public int optInt(String name,
                      int defaultValue) {
		return super.optInt(key(name), defaultValue);
	}
	
	public long optLong(String name) {
		return super.optLong(key(name));
	}
	
	public long optLong(String name,
                        long defaultValue) {
		return super.optLong(key(name), defaultValue);
	}
	
	public java.lang.String optString(String name) {
		return super.optString(key(name));
	}
	
	public java.lang.String optString(String name,
                                      java.lang.String defaultValue) {
		return super.optString(key(name), defaultValue);
	}
	
	public org.json.JSONObject accumulate(String name,
                                 java.lang.Object value)
            throws org.json.JSONException {
		return super.accumulate(key(name), value);
	}
	
	public org.json.JSONObject put(String name,
                          boolean value)
            throws org.json.JSONException {
		return super.put(key(name), value);
	}
	
	public org.json.JSONObject put(String name,
                          double value)
            throws org.json.JSONException {
		return super.put(key(name), value);
	}
	
	public org.json.JSONObject put(String name,
                          int value)
            throws org.json.JSONException {
		return super.put(key(name), value);
	}
	
	public org.json.JSONObject put(String name,
                          long value)
            throws org.json.JSONException {
		return super.put(key(name), value);
	}
	
	public org.json.JSONObject put(String name,
                          java.lang.Object value)
            throws org.json.JSONException {
		// A new key written here is lowercase, so put("Id", x) followed by get("ID") returns x.
		return super.put(key(name), value);
	}
	
	public org.json.JSONObject putOpt(String name,
                             java.lang.Object value)
            throws org.json.JSONException {
		return super.putOpt(key(name), value);
	}
	
	public java.lang.Object remove(String name) {
		return super.remove(key(name));
	}
	
	
}
