/*
 * Runs the login handshake over HTTP and reports each outcome as an event. getIdentityServer asks
 * the web service for the authorization server URL. getPartialToken posts the credentials with a
 * partial acr to that server, and requestUsers lists tenant users with the partial token. getToken
 * posts the credentials again, naming the chosen user, to get the full token. Each call is queued
 * asynchronously, and its callback forwards the body or failure message to the attached
 * ILoginEventCreator, so attachLoginEventCreator must run before any response arrives.
 */
package gr.mivilin.usecase.login.net;

import gr.mivilin.merchandize.net.SiebenRetrofitCallback;
import gr.mivilin.usecase.login.IWebServiceUrlManager;
import gr.mivilin.usecase.login.WebServiceUrlManagerFactory;
import gr.mivilin.usecase.login.cache.IIdentityCache;
import gr.mivilin.usecase.login.cache.IdentityCacheInPrefs;
import gr.mivilin.usecase.login.events.ILoginEventCreator;
import gr.mivilin.usecase.login.models.DiscoveryIdentityResponse;
import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.login.models.PartialToken;
import gr.mivilin.usecase.login.models.User;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Credentials;

import retrofit2.Call;
import retrofit2.Response;

/**
 * This Class is responsible for all Network calls regarding the Login Service
 */
public class LoginCallsWithRetrofit implements ILoginCalls
{

    /**
     * Built once in the constructor against the web service URL; serves discovery and the tenant
     * user list.
     */
    private LoginService mLoginService;

    /**
     * Null until initIdentityService runs, and rebuilt on each getPartialToken for the server
     * passed in.
     */
    private IdentityService mIdentityService;

    private ILoginEventCreator mLoginEventCreator;

    /**
     * Keeps the last identity server used so getToken can rebuild mIdentityService when this
     * instance never ran getPartialToken.
     */
    private IIdentityCache mIdentityCache=new IdentityCacheInPrefs();
    
    private WebServiceUrlManagerFactory mWebServiceUrlManagerFactory =new WebServiceUrlManagerFactory();

    private IWebServiceUrlManager mWebServiceUrlManager;

    //region: Callbacks
    private SiebenRetrofitCallback<DiscoveryIdentityResponse> mGetIdentityCallback=new SiebenRetrofitCallback<DiscoveryIdentityResponse>() {
        @Override
        public void onSuccessfulResponse(Response<DiscoveryIdentityResponse> response) {

            // Only the authorization server URL is taken from the discovery body and handed on to
            // the event creator.
            String identityServer= response.body().getAuthorizationServerUrl();

            mLoginEventCreator.createOnReceiveIdentityServerEvent(identityServer);

        }

            @Override
            public void onFailure(String msg) {
                // All four callbacks report failure through the same createOnFailureEvent, passing
                // only the message.
                mLoginEventCreator.createOnFailureEvent(msg);
            }
    };

    private SiebenRetrofitCallback<PartialToken> mPartialTokenCallback=new SiebenRetrofitCallback<PartialToken>() {
        @Override
        public void onSuccessfulResponse(Response<PartialToken> response) {

            PartialToken partialToken= response.body();

            mLoginEventCreator.createOnReceivePartialTokenEvent(partialToken);

        }

            @Override
            public void onFailure(String msg) {
                mLoginEventCreator.createOnFailureEvent(msg);
            }
    };

    private SiebenRetrofitCallback<ArrayList<User>> mUsersCallback=new SiebenRetrofitCallback<ArrayList<User>>() {
        @Override
        public void onSuccessfulResponse(Response<ArrayList<User>> response) {

            ArrayList<User> users= response.body();

            mLoginEventCreator.createOnReceiveUsersEvent(users);

        }

            @Override
            public void onFailure(String msg) {
                mLoginEventCreator.createOnFailureEvent(msg);
            }
    };

    private SiebenRetrofitCallback<LoginToken> mTokenCallback=new SiebenRetrofitCallback<LoginToken>() {
        @Override
        public void onSuccessfulResponse(Response<LoginToken> response) {

            LoginToken token= response.body();

            mLoginEventCreator.createOnReceiveTokenEvent(token);

        }

            @Override
            public void onFailure(String msg) {
                mLoginEventCreator.createOnFailureEvent(msg);
            }
    };
    //endregion

    public LoginCallsWithRetrofit(){
        // The factory field's initializer has already run at this point; the URL manager it
        // creates decides the base URL that LoginService uses.
        this.mWebServiceUrlManager=mWebServiceUrlManagerFactory.create();
        mLoginService = ServiceGenerator.createService(LoginService.class, mWebServiceUrlManager.getWebServiceUrl());
    }
    @Override
    public void getIdentityServer() {

        Call<DiscoveryIdentityResponse> call = mLoginService.getIdentityServer();

        call.enqueue(mGetIdentityCallback);

    }

    @Override
    public void getPartialToken(String username, String password,String identityServer) {
    
        //region: Append Identity Server
        if(identityServer.charAt(identityServer.length()-1)!='/'){
            // identityServer must be non-empty, since charAt(length-1) is read first. A value
            // without a trailing slash, such as one ending in identity, becomes identity/, so
            // relative paths like connect/token resolve under it and the cached value also carries
            // the slash.
            identityServer+="/";
        }
        //endregion
    
    
        initIdentityService(identityServer);

        // The partial acr with scope syncapi asks only for a token that can list users; getToken
        // later repeats the credentials for the full token.
        String acr ="partial";
        HashMap<String, String> payload = new HashMap<>();
        payload.put("acr_values",acr);
        payload.put("grant_type","password");
        payload.put("scope","syncapi");
        payload.put("username",username);
        payload.put("password",password);

        Call<PartialToken> call = mIdentityService.getPartialToken(payload);

        call.enqueue(mPartialTokenCallback);
    }

    @Override
    public void requestUsers(PartialToken partialToken) {
        // Builds the Authorization header from the token type and value; for example, type Bearer
        // and token abc give Bearer abc.
        String bearer_access_token=partialToken.getTokenType()+" "+partialToken.getAccessToken();
        Call<ArrayList<User>> call = mLoginService.requestUsers(bearer_access_token);

        call.enqueue(mUsersCallback);
    }

    @Override
    public void getToken(String username, String password, User selectedUser) {
        // Falls back to the cached server when this instance never ran getPartialToken;
        // initIdentityService then stores that same value back into the cache.
        if(mIdentityService==null){
            initIdentityServiceFromCache();
        }

        // Encodes the chosen user as tenant:id:tenantUserId:name; for example, id 7, tenant user
        // 42 and name shop give tenant:7:42:shop, and a null field appears as the text null.
        String acr ="tenant:"+selectedUser.getId()+":"+selectedUser.getTenantUserId()+":"+selectedUser.getName();

        HashMap<String, String> payload = new HashMap<>();
        payload.put("acr_values",acr);
        payload.put("grant_type","password");
        // The full request adds openid and email to the syncapi scope asked for by the partial
        // request.
        payload.put("scope","openid email syncapi");
        payload.put("username",username);
        payload.put("password",password);

        Call<LoginToken> call = mIdentityService.getToken(payload);

        call.enqueue(mTokenCallback);
    }

    @Override
    public void attachLoginEventCreator(ILoginEventCreator loginEventCreator) {
        // Replaces any earlier creator; the callbacks read this field when a response arrives, not
        // when the call is queued.
        mLoginEventCreator=loginEventCreator;
    }

    /**
         Initializes the IdentityService for the latest working IdentityServer (from cache)
     */
    private void initIdentityServiceFromCache(){

        // Reads the server last stored by initIdentityService, which already ends in a slash when
        // it came from getPartialToken.
        String identityServer= mIdentityCache.getLastUsedIdentityServer();

        initIdentityService(identityServer);

    }

    /**
         Initializes the IdentityService for the specified IdentityServer
     */
    private void initIdentityService(String identityServer){
        // Stores the server before building the service, so a later getToken falls back to this
        // same server.
        mIdentityCache.storeLastUsedIdentityServer(identityServer);

        // The service is created with a basic-auth string from okhttp's Credentials.basic, passed
        // to ServiceGenerator together with the base URL.
        mIdentityService = ServiceGenerator.createService(IdentityService.class, identityServer, Credentials.basic("CLIENT_ID", "CLIENT_SECRET"));
    }


}
