/*
 * Stores and reads the user list through the shared preferences manager, as one whole list each
 * time.
 */
package gr.mivilin.usecase.login.cache;

import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.usecase.login.models.User;

import java.util.ArrayList;

public class UserCacheInPrefs implements IUserCache{

    private SharedPreferencesManager mPreferencesManager;

    public UserCacheInPrefs() {
        mPreferencesManager = SharedPreferencesManager.getInstance();
    }

    @Override
    public void setUsers(ArrayList<User> users) {
        // The given list replaces the stored one entirely, so callers pass the full merged list.
        mPreferencesManager.setUserList(users);
    }

    @Override
    public ArrayList<User> getUsers() {
        return mPreferencesManager.getUserList();
    }
}
