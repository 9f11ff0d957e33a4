/*
 * Finds a password-restore URL for the user. The constructor creates a LoginService bound to the
 * URL from the factory's URL manager. start asks the service for identity discovery. On success it
 * appends the forgot-password path to the authorization server URL, caches the result in mUrl and
 * reports it to the callback. Later start calls reuse the cached value and call the callback right
 * away without a request. A failure is passed on to the callback and leaves mUrl unset, so the
 * next start tries again.
 */
package gr.mivilin.usecase.login;

import android.text.TextUtils;

import gr.mivilin.merchandize.net.SiebenRetrofitCallback;
import gr.mivilin.usecase.login.models.DiscoveryIdentityResponse;
import gr.mivilin.usecase.login.net.LoginService;
import gr.mivilin.usecase.login.net.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Response;

public class RestorePasswordProcess implements IRestorePasswordProcess {

    private LoginService mLoginService;
    /**
     * Set only when a request is sent. A start that hits the cached URL finds it already true.
     */
    private boolean hasStarted = false;
    private String mUrl;
    /**
     * Defaults to the logging callback, so start works even if setCallback is never called.
     */
    private RestorePasswordCallback mCallback = new RestorePasswordCallback();

    // ============================== Components  ========================================
    private WebServiceUrlManagerFactory mWebServiceUrlManagerFactory;
    private IWebServiceUrlManager mWebServiceUrlManager;

    public RestorePasswordProcess() {
        mWebServiceUrlManagerFactory = new WebServiceUrlManagerFactory();
        mWebServiceUrlManager = mWebServiceUrlManagerFactory.create();
        // The service is tied to the URL read here. A later change of stored URL does not affect
        // this instance.
        mLoginService = ServiceGenerator.createService(LoginService.class,
                                                       mWebServiceUrlManager.getWebServiceUrl());
    }

    // ====================================== Methods ===============================================
    @Override
    public void start() {
        // isEmpty is true for both null and an empty string, so the first call always sends the
        // discovery request.
        if (TextUtils.isEmpty(mUrl)) {
            Call<DiscoveryIdentityResponse> discoveryCall = mLoginService.getIdentityServer();
            discoveryCall.enqueue(mUrlRetrievalCallback);
            hasStarted = true;
        } else {
            mCallback.onUrlRetrieved(mUrl);
        }
    }

    // ----------------------------------------------------------------------------------------
    @Override
    public String getUrl() {
        if (!hasStarted)
            throw new RuntimeException("You should start process before getting url");
        // Between start and the discovery response, this still returns null.
        return mUrl;
    }

    // ----------------------------------------------------------------------------------------
    @Override
    public void setCallback(final RestorePasswordCallback callback) {
        // A null argument leaves the current callback in place.
        if (callback != null) {
            mCallback = callback;
        }
    }

    // ------------------------------ Internal Listener -------------------------------------------
    private SiebenRetrofitCallback<DiscoveryIdentityResponse> mUrlRetrievalCallback = new SiebenRetrofitCallback<DiscoveryIdentityResponse>() {
        @Override
        public void onSuccessfulResponse(Response<DiscoveryIdentityResponse> response) {
            // For an authorization server URL X, the result is X followed by
            // /account/ForgotPassword.
            mUrl = response.body().getAuthorizationServerUrl() + "/account/ForgotPassword";
            mCallback.onUrlRetrieved(mUrl);
        }

        @Override
        public void onFailure(String reason) {
            mCallback.onFailure(reason);
        }
    };
}
