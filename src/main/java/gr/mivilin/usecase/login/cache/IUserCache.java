/*
 * Contract for replacing and reading the whole cached list of users.
 */
package gr.mivilin.usecase.login.cache;

import gr.mivilin.usecase.login.models.User;

import java.util.ArrayList;

public interface IUserCache {

    void setUsers(ArrayList<User> users);

    ArrayList<User> getUsers();
}
