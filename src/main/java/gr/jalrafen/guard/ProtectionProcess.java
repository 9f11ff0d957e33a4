package gr.jalrafen.guard;

import android.app.Application;
import android.text.TextUtils;

/**
 * Guards one action. A cached nonce under the action name means authorization was already
 * requested.
 */
class ProtectionProcess implements IProtectionProcess {

    private final String mAction;

    private final IAuthorizer mAuthorizer;
    private ProcessCallback mProcessCallback = new ProcessCallback();
    private final NonceGenerator mNonceGenerator = new NonceGenerator();
    /**
     * Overwritten on every request. Only the latest nonce is cached when it is recorded.
     */
    private String mNonce;
    private final INonceCache mNonceCache;

    ProtectionProcess(String mActionGuarded, ActionParams mActionParams, AuthorityConfig mAuthorityConfig) {
        // ProtectionProcess.init(Application) must run first, or getInstance throws
        // IllegalStateException.
        mNonceCache = NonceSharedPreferenceCache.getInstance();

        this.mAction = mActionGuarded;
        this.mAuthorizer = new Authorizer(mAuthorityConfig, mActionParams);
    }

    static void init(Application application) {
        NonceSharedPreferenceCache.init(application);
    }

    @Override
    public void requestPermission(ProcessCallback mProcessCallback) {
        // A null callback keeps the previous one.
        if (mProcessCallback != null)
            this.mProcessCallback = mProcessCallback;

        // check action is not cached and authorized
        final String mNonceCached = mNonceCache.get(mAction);

        // Both null and "" count as not cached.
        if (TextUtils.isEmpty(mNonceCached)) {
            // if action is not cached generate nonce
            mNonce = mNonceGenerator.generate();
            // send nonce with known parameters to authorization provider,
            // the nonce is cached once the request is recorded
            mAuthorizer.requestAuthorization(mNonce, new RequestCallback());
        } else {
            // directly run logic action to completion
            // or failure
            this.mProcessCallback.onStart();
        }
    }

    @Override
    public boolean isAuthorized(String nonceOrApiKey) {
        // May be null after tearDown or before a request is recorded. It is passed to the
        // authorizer unchanged.
        final String mCachedValue = mNonceCache.get(mAction);
        // compare with the string representation nonce
        // from authority provider
        return mAuthorizer.isAuthorized(mAction, nonceOrApiKey, mCachedValue);
    }

    /**
     * Once the entry is removed, the next requestPermission generates and sends a fresh nonce.
     */
    @Override
    public void tearDown() {
        // remove the action from cache
        mNonceCache.delete(mAction);
    }

    /**
     * The nonce is cached only on onRequestRecorded. A failed request leaves the action uncached,
     * so the next attempt starts over.
     */
    private class RequestCallback extends IAuthorizer.RequestCallback {

        /**
         * Caching before onStart lets isAuthorized, called from the started logic, find the nonce.
         */
        @Override
        void onRequestRecorded() {
            // put this action to cache
            mNonceCache.put(mAction, mNonce);

            // run logic
            mProcessCallback.onStart();
        }

        @Override
        void onRequestFailed(String message) {
            // set to failure logic action to complete
            mProcessCallback.onError(message);
        }
    }
}
