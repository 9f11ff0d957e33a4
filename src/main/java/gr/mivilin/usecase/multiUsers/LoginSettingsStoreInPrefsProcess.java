/*
 * Stores the user-to-settings map through SharedPreferencesManager. Each change reads the whole
 * saved map, edits it in memory and writes the whole map back.
 */
package gr.mivilin.usecase.multiUsers;

import androidx.collection.ArrayMap;

import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.usecase.login.models.LoginSettings;
import gr.mivilin.usecase.login.models.User;

public class LoginSettingsStoreInPrefsProcess implements ILoginSettingsStoreProcess {
    @Override
    public ArrayMap<User, LoginSettings> getSavedSettings() {
        return SharedPreferencesManager.getInstance().getPreferencesSettingsSets();
    }

    @Override
    public void addSettings(User user, LoginSettings loginSettings) {
        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();
        ArrayMap<User, LoginSettings> usersSet = sharedPreferencesManager.getPreferencesSettingsSets();
        // put replaces the settings of a user already present, matched by User's equals and
        // hashCode.
        usersSet.put(user, loginSettings);
        sharedPreferencesManager.setPreferencesSettingsSets(usersSet);
    }

    @Override
    public void removeSettings(User user) {
        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();
        ArrayMap<User, LoginSettings> usersSet = sharedPreferencesManager.getPreferencesSettingsSets();
        // Removing a user who is not in the map changes nothing, but the map is still written
        // back.
        usersSet.remove(user);
        sharedPreferencesManager.setPreferencesSettingsSets(usersSet);
    }
}
