/*
 * Keys for storing the Yammer network, group, token, SLMID and cookie values in shared
 * preferences. Each key's text equals its constant name, and the private constructor prevents
 * instances.
 */
package gr.mivilin.yammer;

/**
 * Used to hold identifiers for shared preferences.
 */
public class PreferencesIdentifiers {


    private PreferencesIdentifiers() {

    }

    // Preferences identifiers
    public static final String PREFS_YAMMER_NETWORK = "PREFS_YAMMER_NETWORK";

    public static final String PREFS_YAMMER_GROUP = "PREFS_YAMMER_GROUP";

    public static final String PREFS_YAMMER_TOKEN = "PREFS_YAMMER_TOKEN";

    public static final String PREFS_YAMMER_SLMID = "PREFS_YAMMER_SLMID";

    public static final String PREFS_YAMMER_COOKIE = "PREFS_YAMMER_COOKIE";

}
