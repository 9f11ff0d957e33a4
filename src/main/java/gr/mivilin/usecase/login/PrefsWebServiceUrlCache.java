/*
 * Keeps the web service URL in shared preferences, using the SharedPreferencesManager instance
 * obtained once at construction.
 */
package gr.mivilin.usecase.login;

import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

public class PrefsWebServiceUrlCache implements IWebServiceUrlCache {

    private SharedPreferencesManager mPreferencesManager;

    public PrefsWebServiceUrlCache() {
        mPreferencesManager = SharedPreferencesManager.getInstance();
    }

    @Override
    public void storeWebServiceUrl(String url) {
        // Reads and writes both go through the same preferences manager instance.
        mPreferencesManager.setURL(url);
    }

    @Override
    public String getWebServiceUrl() {
        return mPreferencesManager.getURL();
    }
}
