package gr.mivilin.yammer.model;

/**
 * A group the current user is a member of, as listed in the group_memberships of
 * users/current.json. Shown by name in the group spinner; its id selects the feed and is the
 * group_id of a posted message.
 */
public class Group {

    public String id;
    public String full_name;

    public String getId() {
        return id;
    }

    public String getFull_name() {
        return full_name;
    }
}
