/*
 * Mutable user record with public fields and matching accessors. The two-argument constructor
 * leaves group_memberships null, so callers of getGroup_memberships must allow for that.
 */
package gr.mivilin.yammer.model;

import java.util.List;

public class User {

    public String id;
    public String full_name;
    /**
     * Stays null unless the three-argument constructor or the setter supplies a list.
     */
    public List<Group> group_memberships;

    public User(String id, String full_name) {
        this.id = id;
        this.full_name = full_name;
    }

    public User(String id, String full_name, List<Group> group_memberships) {
        this.id = id;
        this.full_name = full_name;
        this.group_memberships = group_memberships;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public List<Group> getGroup_memberships() {
        return group_memberships;
    }

    public void setGroup_memberships(List<Group> group_memberships) {
        this.group_memberships = group_memberships;
    }
}
