/*
 * Persists login settings keyed by user, with read, add and remove operations.
 */
package gr.mivilin.usecase.multiUsers;

import androidx.collection.ArrayMap;

import gr.mivilin.usecase.login.models.LoginSettings;
import gr.mivilin.usecase.login.models.User;

public interface ILoginSettingsStoreProcess {
    ArrayMap<User, LoginSettings> getSavedSettings();

    void addSettings(User user, LoginSettings loginSettings);

    void removeSettings(User user);
}
