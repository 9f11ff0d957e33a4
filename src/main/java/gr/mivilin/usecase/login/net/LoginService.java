package gr.mivilin.usecase.login.net;

import gr.mivilin.usecase.login.models.DiscoveryIdentityResponse;
import gr.mivilin.usecase.login.models.User;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

/**
 *  This Interface holds all the Method Signatures regarding the Login Service
 */
public interface LoginService
{

    /**
     * Paths are relative to the web service URL passed to ServiceGenerator in the constructor.
     */
    @GET("discovery")
    Call<DiscoveryIdentityResponse> getIdentityServer();


    /**
     * The caller supplies the full Authorization value, token type plus access token.
     */
    @GET("api/userinfo/tenants")
    Call<ArrayList<User>> requestUsers(@Header("Authorization") String bearer_access_token);

}
