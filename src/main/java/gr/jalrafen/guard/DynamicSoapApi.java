/*
 * Retrofit contract matching the REST one except that the reply is read as SoapBody; the request
 * is still a form-encoded POST to the method path.
 */
package gr.jalrafen.guard;

import androidx.collection.ArrayMap;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

interface DynamicSoapApi {

    @POST("{method}")
    @FormUrlEncoded
    Call<SoapBody> requestAuthentication(@Path("method") String method,
                                         @FieldMap ArrayMap<String, String> fields);
}
