package gr.mivilin.yammer.model;

/**
 * Body of a message posted to messages.json: the text and the group it is posted in.
 */
public class Message {

    public String group_id;
    public String body;

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
