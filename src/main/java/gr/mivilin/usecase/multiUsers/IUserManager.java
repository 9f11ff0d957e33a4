/*
 * Keeps the known users and each one's login settings, keyed by User.
 */
package gr.mivilin.usecase.multiUsers;

import androidx.collection.ArrayMap;

import gr.mivilin.usecase.login.models.LoginSettings;
import gr.mivilin.usecase.login.models.User;

public interface IUserManager {
    void add(User user, LoginSettings loginSettings);

    void remove(User user);

    ArrayMap<User, LoginSettings> get();
}
