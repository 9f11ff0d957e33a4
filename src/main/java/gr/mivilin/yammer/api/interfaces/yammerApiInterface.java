package gr.mivilin.yammer.api.interfaces;

import gr.mivilin.yammer.model.Message;
import gr.mivilin.yammer.model.User;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit endpoints, resolved against the base URL given to YammerApiManager. Token parameters
 * become the whole Authorization header value, so callers must add the "Bearer " prefix. The
 * message feeds are capped at 10 items by the query string.
 */
public interface yammerApiInterface {

    /**
     * Retrieve current user
     *
     * @param token The token provided from sharedPreferences
     * @return The current user
     */
    @GET("users/current.json?include_group_memberships=true")
    Call<User> getCurrentUserWithGroups(@Header("Authorization") String token);

    /**
     * Retrieve current user's followed messages
     *
     * @param token The token provided from sharedPreferences
     * @return A json that holds the current user's followed messages
     */
    @GET("messages/following.json?limit=10")
    Call<ResponseBody> getMessagesFollowing(@Header("Authorization") String token);

    /**
     * userId is an int, so callers parse string ids first. A non-numeric id fails before any
     * request is made.
     */
    @GET("users/{userId}.json")
    Call<User> getUserById(@Path("userId") int userId, @Header("Authorization") String token);

    /**
     * Retrieve messages from a group
     *
     * @param groupId The group's Id
     * @param token The token provided from sharedPreferences
     * @return Response body that holds the messages and references
     */
    @GET("messages/in_group/{groupId}?limit=10")
    Call<ResponseBody> getMessagesInGroup(@Path("groupId") int groupId, @Header("Authorization") String token);

    /**
     * Get current's user available networks (groups).
     *
     * @return Response code 401 if user is not authorized or a list with the networks (groups)
     */
    @GET("networks/current.json")
    Call<ResponseBody> getNetworks();

    /**
     * Post a message in the user's selected feed (group)
     *
     * @param message Message to be posted
     * @param token The token provided from sharedPreferences
     */
    @POST("messages.json")
    Call<Message> postMessageToGroup(@Body Message message, @Header("Authorization") String token);
}
