package gr.mivilin.merchandizeManagers;

import java.util.Iterator;
import java.util.Locale;

/**
 * Wraps org.json.JSONObject so that names are lowercased before every lookup and write, which
 * makes "Name" and "NAME" address the same entry.
 */
public class JSONObject extends org.json.JSONObject {
	
	public JSONObject() {
		super();
	}
	
	/**
	 * Parsed keys are stored as written, so the lowercasing accessors below only find the ones
	 * that are already lowercase.
	 */
	public JSONObject(String content) throws org.json.JSONException{
		super(content);
	}
	
	public java.lang.Object get(String name)
            throws org.json.JSONException {
		// Locale.ENGLISH keeps lowercasing independent of the device locale; under a Turkish
		// locale "ID" would become "ıd" and miss the key. A null name throws NullPointerException
		// here and in every override below.
		return super.get(name.toLowerCase(Locale.ENGLISH));
	}
	
	public boolean getBoolean(String name)
            throws org.json.JSONException {
		return super.getBoolean(name.toLowerCase(Locale.ENGLISH));
	}
	
	public double getDouble(String name)
            throws org.json.JSONException {
		return super.getDouble(name.toLowerCase(Locale.ENGLISH));
	}
	
	public int getInt(String name)
            throws org.json.JSONException {
		return super.getInt(name.toLowerCase(Locale.ENGLISH));
	}
	
	public long getLong(String name)
            throws org.json.JSONException {
		return super.getLong(name.toLowerCase(Locale.ENGLISH));
	}
	
	public java.lang.String getString(String name)
            throws org.json.JSONException {
		return super.getString(name.toLowerCase(Locale.ENGLISH));
	}
	
	public gr.mivilin.merchandizeManagers.JSONArray getJSONArray(String name)
            throws org.json.JSONException {
		// The array is rebuilt from its text, so the result is a separate copy and changes to it
		// do not reach this object. The name is passed on as given and must match the stored case.
		String value = super.getJSONArray(name).toString();
		return new gr.mivilin.merchandizeManagers.JSONArray(value);
	}
	
	public boolean isNull(String name) {
		return super.isNull(name.toLowerCase(Locale.ENGLISH));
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
		return super.opt(name.toLowerCase(Locale.ENGLISH));
	}
	
	public boolean optBoolean(String name) {
		return super.optBoolean(name.toLowerCase(Locale.ENGLISH));
	}
	
	public boolean optBoolean(String name,
                              boolean defaultValue) {
		return super.optBoolean(name.toLowerCase(Locale.ENGLISH), defaultValue);
	}
	
	public double optDouble(String name) {
		return super.optDouble(name.toLowerCase(Locale.ENGLISH));
	}
	
	public double optDouble(String name,
                            double defaultValue) {
		return super.optDouble(name.toLowerCase(Locale.ENGLISH), defaultValue);
	}
	
	public int optInt(String name) {
		return super.optInt(name.toLowerCase(Locale.ENGLISH));
	}
	
	public int optInt(String name,
                      int defaultValue) {
		return super.optInt(name.toLowerCase(Locale.ENGLISH), defaultValue);
	}
	
	public long optLong(String name) {
		return super.optLong(name.toLowerCase(Locale.ENGLISH));
	}
	
	public long optLong(String name,
                        long defaultValue) {
		return super.optLong(name.toLowerCase(Locale.ENGLISH), defaultValue);
	}
	
	public java.lang.String optString(String name) {
		return super.optString(name.toLowerCase(Locale.ENGLISH));
	}
	
	public java.lang.String optString(String name,
                                      java.lang.String defaultValue) {
		return super.optString(name.toLowerCase(Locale.ENGLISH), defaultValue);
	}
	
	public org.json.JSONObject accumulate(String name,
                                 java.lang.Object value)
            throws org.json.JSONException {
		return super.accumulate(name.toLowerCase(Locale.ENGLISH), value);
	}
	
	public org.json.JSONObject put(String name,
                          boolean value)
            throws org.json.JSONException {
		return super.put(name.toLowerCase(Locale.ENGLISH), value);
	}
	
	public org.json.JSONObject put(String name,
                          double value)
            throws org.json.JSONException {
		return super.put(name.toLowerCase(Locale.ENGLISH), value);
	}
	
	public org.json.JSONObject put(String name,
                          int value)
            throws org.json.JSONException {
		return super.put(name.toLowerCase(Locale.ENGLISH), value);
	}
	
	public org.json.JSONObject put(String name,
                          long value)
            throws org.json.JSONException {
		return super.put(name.toLowerCase(Locale.ENGLISH), value);
	}
	
	public org.json.JSONObject put(String name,
                          java.lang.Object value)
            throws org.json.JSONException {
		// A key written here is lowercase, so put("Id", x) followed by get("ID") returns x.
		return super.put(name.toLowerCase(Locale.ENGLISH), value);
	}
	
	public org.json.JSONObject putOpt(String name,
                             java.lang.Object value)
            throws org.json.JSONException {
		return super.putOpt(name.toLowerCase(Locale.ENGLISH), value);
	}
	
	public java.lang.Object remove(String name) {
		return super.remove(name.toLowerCase(Locale.ENGLISH));
	}
	
	
}
