/*
 * An IUserManager that passes every call to a LoginSettingsStoreInPrefsProcess created in its
 * constructor, so it reads and writes the map kept in shared preferences.
 */
package gr.mivilin.usecase.multiUsers;

import androidx.collection.ArrayMap;

import gr.mivilin.usecase.login.models.LoginSettings;
import gr.mivilin.usecase.login.models.User;

public class OfflineUserManager implements IUserManager {

    /**
     * Declared as the concrete class, this ties the manager to the preferences store rather than
     * to any ILoginSettingsStoreProcess.
     */
    private final LoginSettingsStoreInPrefsProcess mLoginSettingsStoreInPrefsProcess;

    public OfflineUserManager() {
        mLoginSettingsStoreInPrefsProcess = new LoginSettingsStoreInPrefsProcess();
    }

    @Override
    public void add(User user, LoginSettings loginSettings) {
        mLoginSettingsStoreInPrefsProcess.addSettings(user, loginSettings);
    }

    @Override
    public void remove(User user) {
        mLoginSettingsStoreInPrefsProcess.removeSettings(user);
    }

    @Override
    public ArrayMap<User, LoginSettings> get() {
        return mLoginSettingsStoreInPrefsProcess.getSavedSettings();
    }
}
