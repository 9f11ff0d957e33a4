/*
 * REST client that builds a Retrofit service with a Gson converter for the given base address.
 * Each call is enqueued, and its result goes to a RequestCallback that wraps the supplied
 * ApiCallback.
 */
package gr.jalrafen.guard;

import androidx.collection.ArrayMap;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class DynamicRestApiImp implements DynamicApi {

    private final DynamicRestApi mApi;
    private final RequestCallback.ApiCallback mCallback;

    public DynamicRestApiImp(String authority, RequestCallback.ApiCallback callback) {
        // Retrofit throws IllegalArgumentException here, in the constructor, for an authority that
        // is not an absolute http or https URL, or for one that has a path not ending in "/".
        mApi = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(authority)
                .build()
                .create(DynamicRestApi.class);
        this.mCallback = callback;
    }


    @Override
    public void requestAuthentication(String method, ArrayMap<String, String> parameters) {
        Call<RestBody> call = mApi.requestAuthentication(method, parameters);
        call.enqueue(new RequestCallback<>(mCallback));
    }
}
