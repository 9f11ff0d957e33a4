/*
 * Immutable message record built either from a JSON object or from explicit values. The two JSON
 * constructors differ only in how the sender's display name is found. Every value is kept as a
 * string except the reply flag, which the list adapter uses to choose between two row layouts.
 */
package gr.mivilin.yammer.model;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Feed {
    private final String id;
    private final String threadId;
    private final String plain;
    private final String web_url;
    private final String created_at;
    private final User mUser;
    private final boolean mReplyFeed;

    public Feed(JSONObject feed) throws JSONException {
        // getInt and getString throw JSONException when a key is missing, so a single absent field
        // aborts the whole construction.
        this.id = Integer.toString(feed.getInt("id"));
        // get followed by toString accepts the thread id whether the JSON holds it as a number or
        // as a string.
        this.threadId = feed.get("thread-id").toString();
        this.plain = feed.get("content-excerpt").toString();
        this.web_url = (feed.getString("web-url"));
        this.created_at = (feed.getString("created-at"));
        // This JSON carries no sender name, so the User gets a fixed literal as its full name.
        this.mUser = (new User(feed.getString("sender-id"), "Test User"));
        // A message counts as a reply unless replied-to-id reads exactly as the JSON text
        // {"nil":true}; a value such as "4521" gives true.
        this.mReplyFeed = !feed.getString("replied-to-id").equals("{\"nil\":true}");
    }

    public Feed(int id, String threadId, String plain, String web_url, String created_at, User user, boolean isReply) {
        this.id = Integer.toString(id);
        this.threadId = threadId;
        this.plain = plain;
        this.web_url = web_url;
        this.created_at = created_at;
        this.mUser = user;
        this.mReplyFeed = isReply;
    }
    
    public Feed(JSONObject feed, HashMap<String, String> usernames) throws JSONException {
        this.id = Integer.toString(feed.getInt("id"));
        this.threadId = feed.get("thread-id").toString();
        this.plain = feed.get("content-excerpt").toString();
        this.web_url = (feed.getString("web-url"));
        this.created_at = (feed.getString("created-at"));
        // The name is looked up in the map by sender id; an id absent from the map gives the User
        // a null full name.
        this.mUser = (new User(feed.getString("sender-id"), usernames.get(feed.getString("sender-id")) ));
        this.mReplyFeed = !feed.getString("replied-to-id").equals("{\"nil\":true}");
    }

    public String getId() {
        return id;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getText() {
        return plain;
    }

    public String getWeb_url() {
        return web_url;
    }

    public String getCreated_at() {
        return created_at;
    }

    public User getUser() {
        return mUser;
    }

    public boolean isReplyFeed() {
        return mReplyFeed;
    }

}
