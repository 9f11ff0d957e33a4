package gr.jalrafen.guard;

import android.util.Log;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Custom callback for api calls
 *
 * @param <T> Type of response body for authority
 */
class RequestCallback<T extends IAuthorityResponse> implements Callback<T> {

    private ApiCallback mCallback;
    /**
     * The default methods only log. Subclasses override them to relay results.
     */
    abstract static class ApiCallback {
        private static final String TAG = ApiCallback.class.getName();

        public void onSuccess(String code) {
            Log.d(TAG, "onSuccess() called with: code = [" + code + "]");
        }

        public void onError(String message) {
            Log.d(TAG, "onError() called with: error = [" + message + "]");
        }
    }


    public RequestCallback(ApiCallback mCallback) {
        this.mCallback = mCallback;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Retrofit treats HTTP 200–299 as successful.
        if(response.isSuccessful()){
            // If the request is successfully executed
            // Separate the types of SOAP/REST RESPONSES and request error & success
            IAuthorityResponse mResponse = response.body();
            // A successful HTTP call can still carry a failure reported by the authority in the
            // body.
            if(mResponse.isSuccessful()){
                // The body carries no code on success, so a fixed message is passed instead.
                mCallback.onSuccess("Authorization will be executed manually");
            } else {
                // can provide failure reason in APIResponse body
                // the authority returned specific error message
                mCallback.onError(mResponse.failureReason());
            }

        } else {
            // http code not successful
            // authority returned generic error message
            try {
                // error body
                final String result = response.errorBody().string();
                // The raw error body text is formatted into the onlineRequestError string.
                final String message = StringManager.getInstance().get(R.string.onlineRequestError, result);

                mCallback.onError(message);
            } catch (IOException e) {
                // error reading error body
                final String message = e.getMessage();
                // If the error body cannot be read, the exception message takes its place in the
                // same string.
                final String _message = StringManager.getInstance().get(R.string.onlineRequestError, message);

                mCallback.onError(_message);
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Request was not executed or
        // an exception occured
        final String message = StringManager.getInstance().get(R.string.onlineCommunicationError);
        // The Throwable's details are not included. The caller only gets the generic communication
        // error.
        mCallback.onError(message);
    }
}
