/*
 * Persists the last used identity server URL through the shared preferences manager, passing
 * values straight through in both directions.
 */
package gr.mivilin.usecase.login.cache;

import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

public class IdentityCacheInPrefs implements IIdentityCache{

    private SharedPreferencesManager mPreferencesManager;

    public IdentityCacheInPrefs() {
        // The manager instance is taken once at construction and reused by both methods.
        mPreferencesManager = SharedPreferencesManager.getInstance();
    }

    @Override
    public void storeLastUsedIdentityServer(String identityServer) {
        mPreferencesManager.setLastIdentityServerUrl(identityServer);
    }

    @Override
    public String getLastUsedIdentityServer() {
        return mPreferencesManager.getLastIdentityServerUrl();
    }
}
