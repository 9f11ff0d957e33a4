/*
 * Defines two form-encoded POSTs to the same connect/token endpoint, differing only in the type
 * the JSON body is read into. The payload map supplies every form field, so the caller decides
 * whether a partial or full token is requested.
 */
package gr.mivilin.usecase.login.net;

import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.login.models.PartialToken;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface IdentityService
{
    @FormUrlEncoded
    @POST("connect/token")
    @Headers({"Accept: application/json"})
    Call<PartialToken> getPartialToken(@FieldMap HashMap<String, String> payload);

    @FormUrlEncoded
    @POST("connect/token")
    @Headers({"Accept: application/json"})
    Call<LoginToken> getToken(@FieldMap HashMap<String, String> payload);

}
