/*
 * Client for the "asmx" type: same as the REST one except that replies are converted from XML into
 * SoapBody by the Simple XML converter. Each request is enqueued with a RequestCallback around the
 * supplied ApiCallback.
 */
package gr.jalrafen.guard;

import androidx.collection.ArrayMap;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class DynamicSoapApiImp implements DynamicApi {

    private final DynamicSoapApi mApi;
    private final RequestCallback.ApiCallback mCallback;

    public DynamicSoapApiImp(String authority, RequestCallback.ApiCallback callback) {
        mApi = new Retrofit.Builder()
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .baseUrl(authority)
                .build()
                .create(DynamicSoapApi.class);
        this.mCallback = callback;
    }


    @Override
    public void requestAuthentication(String method, ArrayMap<String, String> parameters) {
        Call<SoapBody> soap = mApi.requestAuthentication(method, parameters);
        // enqueue returns at once, and the outcome arrives later through the callback.
        soap.enqueue(new RequestCallback<>(mCallback));
    }
}
