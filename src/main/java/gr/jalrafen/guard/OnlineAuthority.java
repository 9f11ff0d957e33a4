/*
 * Sends an authentication request to a remote authority described by AuthorityConfig and passes
 * the reply to the caller's AuthorityCallback. authenticate copies the configured params, lets the
 * transformer add the nonce or key and the action params, and then calls the dynamic API with the
 * configured method. The inner ApiCallback sends success to onResponse and errors to
 * onCommunicationFailed. The callback field is shared, so a second authenticate before the first
 * reply redirects both replies to the newer callback.
 */
package gr.jalrafen.guard;

import androidx.collection.ArrayMap;

class OnlineAuthority implements IAuthority {
    private final ArrayMap<String, String> mAuthorityParams;
    private final IActionParamsTransformer mTransformer;
    private final DynamicApi mApi;
    private final ActionParams mActionParams;
    private final String mMethod;

    /**
     * Placeholder that receives replies until authenticate sets the caller's callback.
     */
    private AuthorityCallback mAuthorityCallback = new AuthorityCallback() {

    };


    public OnlineAuthority(AuthorityConfig config, ActionParams mActionParams) {
        this.mActionParams = mActionParams;

        mAuthorityParams = config.getParams();
        mMethod = config.getMethod();

        final String clazz = config.getType();
        final String mAuthority = config.getAuthority();

        // The API is built once, with a callback bound to this instance.
        mApi = new DynamicApiFactory().create(clazz, mAuthority, new ApiCallback());
        mTransformer = config.getTransformer();
    }

    @Override
    public void authenticate(String nonceOrApiKey, AuthorityCallback mCallback) {
        mAuthorityCallback = mCallback;

        // wrap the url params to dynamic api request params
        final ArrayMap<String, String> mParams = new ArrayMap<>(mAuthorityParams);
        // The transformer edits the copy, so the configured params stay unchanged between calls.
        mTransformer.transform(mParams, nonceOrApiKey, mActionParams);

        mApi.requestAuthentication(mMethod, mParams);
    }

    private class ApiCallback extends RequestCallback.ApiCallback {
        @Override
        public void onSuccess(String code) {
            mAuthorityCallback.onResponse(code);
        }

        @Override
        public void onError(String message) {
            mAuthorityCallback.onCommunicationFailed(message);
        }
    }
}
