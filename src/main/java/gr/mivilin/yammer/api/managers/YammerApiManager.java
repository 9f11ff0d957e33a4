/*
 * Wraps a Retrofit client for the Yammer REST API, built on a lenient Gson converter, and issues
 * every request asynchronously with "Bearer " prefixed to the token. Results are handed to UI
 * fragments: group memberships fill a FeedListFragment spinner, and group messages are parsed from
 * XML, grouped into threads and passed to populateList. Responses of most calls go through
 * checkUnauthorized, which on a 401 blanks the stored token and posts an event that shows the
 * login fragment. onFailure callbacks do nothing with the error.
 */
package gr.mivilin.yammer.api.managers;

import static gr.mivilin.yammer.PreferencesIdentifiers.PREFS_YAMMER_TOKEN;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gr.mivilin.dashboard.DashboardYammerFragment;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.yammer.api.interfaces.yammerApiInterface;
import gr.mivilin.yammer.events.BusProvider;
import gr.mivilin.yammer.events.ChangeFragmentEvent;
import gr.mivilin.yammer.model.Feed;
import gr.mivilin.yammer.model.Group;
import gr.mivilin.yammer.model.Message;
import gr.mivilin.yammer.model.User;
import gr.mivilin.yammer.ui.fragments.FeedListFragment;
import gr.mivilin.yammer.ui.fragments.YammerLoginFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Handles communication with yammer api.
 */
public class YammerApiManager {

    private final yammerApiInterface mYammerApiInterface;
    private final Context context;
    private final String apiBaseUrl;

    /**
     * The base URL must be accepted by Retrofit's builder, which requires a trailing slash; every
     * endpoint path in the interface is resolved against it.
     */
    public YammerApiManager(Context context, String apiBaseUrl) {
        this.context = context;
        this.apiBaseUrl = apiBaseUrl;
        // Lenient parsing lets Gson accept slightly malformed JSON bodies.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        OkHttpClient client = new OkHttpClient.Builder().build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();

        mYammerApiInterface = retrofit.create(yammerApiInterface.class);
    }


    public void asyncGetUserInfo(String token) {

        // The single-element array is a holder the anonymous callback can write into, since
        // captured locals must be effectively final.
        final User[] user = new User[1];
        Call call = mYammerApiInterface.getCurrentUserWithGroups("Bearer " + token);

        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                user[0] = response.body();
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {

            }
        });
    }

    public void asyncGetUserInfoForSpinner(String token, final FeedListFragment feedListFragment) {

        final User[] user = new User[1];
        Call call = mYammerApiInterface.getCurrentUserWithGroups("Bearer " + token);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {

                // A 401 or an empty body leaves the spinner untouched; otherwise the user's group
                // memberships fill it.
                if (!checkUnauthorized(response) && response.body() != null) {
                    user[0] = response.body();
                    List<Group> groups = user[0].getGroup_memberships();
                    feedListFragment.populateSpinner(groups);
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {

            }
        });
    }

    public void asyncGetMessagesFollowing(String token) {

        Call call = mYammerApiInterface.getMessagesFollowing("Bearer " + token);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Only the 401 check runs here; the response body is never read.
                checkUnauthorized(response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

    public void asyncGetMessagesInGroupForDashboard(String token, final FeedListFragment feedListFragment, String selectedGroup) {

        // selectedGroup must be a decimal integer, such as "123" giving 123; otherwise parseInt
        // throws on the calling thread before any request is sent.
        final int groupId = Integer.parseInt(selectedGroup);

        Call call = mYammerApiInterface.getMessagesInGroup(groupId, "Bearer " + token);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (!checkUnauthorized(response)) {

                    JSONObject json = null;
                    String body;
                    try {
                        // A missing or unreadable body becomes null, so json stays null, both
                        // arrays stay null and populateList receives an empty list.
                        body = response.body() != null ? response.body().string() : null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        body = null;
                    }
                    try {
                        if (body != null) {
                            // The response is XML and is converted to JSON here; a single message
                            // or reference comes as an object, read below as a list of one.
                            json = XML.toJSONObject(body);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    try {

                        JSONArray references = null;
                        JSONArray unorganized_messages = null;
                        JSONArray organized_feed = new JSONArray();
                        if (json != null) {
                            // Expects response/messages/message and response/references/reference.
                            // A missing element throws JSONException, which is caught below, so
                            // populateList is then not called at all.
                            unorganized_messages = listOf(json.getJSONObject("response").getJSONObject("messages"), "message");
                            references = listOf(json.getJSONObject("response").getJSONObject("references"), "reference");
                        }
                        List<Feed> messages = new ArrayList<>();


                        // Get user id's and names from references.
                        // We might get more than one entry for a user.
                        HashMap<String, String> names = new HashMap<>();
                        // Maps a thread id to its head message, meaning the referenced message
                        // whose id equals its thread-id.
                        HashMap<String,JSONObject> threadHeads = new HashMap<>();
                        if (references != null) {
                            for (int i = 0; i < references.length(); i++) {
                                // For user references, the first full name seen for each id is
                                // kept and later duplicates are skipped.
                                if (references.getJSONObject(i).get("type").equals("user")) {
                                    if (names.get(references.getJSONObject(i).get("id").toString()) == null) {
                                        names.put(references.getJSONObject(i).get("id").toString(), references.getJSONObject(i).get("full-name").toString());
                                    }
                                } else if (references.getJSONObject(i).get("type").equals("message")){
                                    if(references.getJSONObject(i).get("id").equals(references.getJSONObject(i).get("thread-id"))){
                                        threadHeads.put(references.getJSONObject(i).get("id").toString(),references.getJSONObject(i));
                                    }
                                }
                            }

                        }

                        // Keys are thread ids compared as strings in reverse order, so for example
                        // "99" comes before "100"; threads are emitted in that order.
                        Map<String, List<JSONObject>> organize_feed = new TreeMap<>(Collections.reverseOrder());
                        if(unorganized_messages != null){
                            // Messages are walked from last to first, so each thread's list holds
                            // them in the reverse of the response order.
                            for(int i = unorganized_messages.length()-1; i >= 0; i--){
                                if(organize_feed.get(unorganized_messages.getJSONObject(i).get("thread-id").toString()) == null){
                                    organize_feed.put(unorganized_messages.getJSONObject(i).get("thread-id").toString(), new ArrayList<JSONObject>());
                                }

                                List<JSONObject> threads = organize_feed.get(unorganized_messages.getJSONObject(i).get("thread-id").toString());
                                threads.add(unorganized_messages.getJSONObject(i));
                                organize_feed.put(unorganized_messages.getJSONObject(i).get("thread-id").toString(),threads);
                            }

                            for (Map.Entry<String, List<JSONObject>> entry : organize_feed.entrySet()) {
                                for(int i = 0; i < entry.getValue().size(); i++){
                                    // When a thread's first listed message is a reply (its
                                    // replied-to-id is not the serialized nil marker), the thread
                                    // head, if found in references, is put before it.
                                    if(i == 0  && !(organize_feed.get(entry.getKey()).get(0).getString("replied-to-id").equals("{\"nil\":true}")) && threadHeads.get(entry.getKey()) != null){
                                        organized_feed.put(threadHeads.get(entry.getKey()));
                                    }

                                    organized_feed.put(organize_feed.get(entry.getKey()).get(i));
                                }
                            }
                        }

                        if(organized_feed.length() > 0) {
                            for (int i = 0; i < organized_feed.length(); i++) {
                                // Each Feed gets one message object together with the shared
                                // id-to-name map built from the references.
                                Feed feed = new Feed(organized_feed.getJSONObject(i), names);
                                messages.add(feed);
                            }
                        }

                        // Send messages to the main view
                        feedListFragment.populateList(messages);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }


    /** The repeated elements of the converted XML; one element alone comes as an object. */
    private static JSONArray listOf(JSONObject parent, String name) throws JSONException {
        // optJSONArray returns null when the element is a single object, which is then wrapped in
        // a one-item array; a missing element makes getJSONObject throw.
        JSONArray list = parent.optJSONArray(name);
        return list != null ? list : new JSONArray().put(parent.getJSONObject(name));
    }

    public void asyncGetUserById(String posterId, String token, final DashboardYammerFragment dashboardFragment) {

        // posterId must parse as an int; otherwise NumberFormatException is thrown before the
        // request is made.
        final int userId = Integer.parseInt(posterId);

        Call call = mYammerApiInterface.getUserById(userId, "Bearer " + token);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {

                if (!checkUnauthorized(response)) {
                    User user = response.body();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                t.toString();
            }
        });

    }

    /**
     * Posts a message on given feed.
     *
     * @param msg   The merchandiser message.
     * @param token The token to authorize the user.
     */

    public void asyncPostMessageInGroup(Message msg, String token) {

        // The Gson converter serializes the Message object into the request body.
        Call call = mYammerApiInterface.postMessageToGroup(msg, "Bearer " + token);

        call.enqueue(new Callback<Message>() {
            @Override
            public void onResponse(Call<Message> call, Response<Message> response) {
                checkUnauthorized(response);
            }

            @Override
            public void onFailure(Call<Message> call, Throwable t) {

            }
        });
    }

    private boolean checkUnauthorized(Response response) {

        // Only status 401 counts; any other error code returns false and is treated as a normal
        // response.
        boolean unauthorized = response.code() == 401;

        if (unauthorized) {

            // commit() stores the blank token synchronously, so it is cleared before the login
            // fragment event goes out below.
            SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);

            // Clear values
            mSettings.edit().putString(PREFS_YAMMER_TOKEN, "").commit();

            ChangeFragmentEvent event = new ChangeFragmentEvent(YammerLoginFragment.newInstance(MerchandiseApp.getYammerUrl()), false);
            BusProvider.defaultBus()
                    .post(event);
            // A true result tells callers to skip their handling of the response body.
            return true;
        }

        return false;
    }

}
