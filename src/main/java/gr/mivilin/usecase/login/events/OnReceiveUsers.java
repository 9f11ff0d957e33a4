/*
 * Event holding the user list. The same ArrayList instance is kept and returned, so changes by the
 * sender or any listener are seen by all.
 */
package gr.mivilin.usecase.login.events;

import gr.mivilin.usecase.login.models.User;

import java.util.ArrayList;

public class OnReceiveUsers {

    private final ArrayList<User> mUsers;

    public OnReceiveUsers(ArrayList<User> users) {
        mUsers = users;
    }

    public ArrayList<User> getUsers() {
        return mUsers;
    }
}
