/*
 * Posts an XML body to a URL with OkHttp and returns the reply body as text. Each failure it meets
 * becomes a plain Exception whose message comes from the app's string resources.
 */
package gr.mivilin.merchandizeClasses;

import android.content.Context;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import gr.mivilin.merchandize.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class SoapRequest {
    public static String post(MediaType MEDIA_TYPE_XML, String url, String xml, String soapAction, String soapNamespace, Context context) throws Exception {
        // A new client with OkHttp's default settings is built on every call.
        OkHttpClient client = new OkHttpClient();

        //Creating the RequestBody
        RequestBody body;
        try {
            body = RequestBody.create(MEDIA_TYPE_XML, xml);
        } catch (Exception ex) {
            // The cause is dropped here; only the resource message is kept.
            throw new Exception(context.getString(R.string.TaxisRequestBody));
        }

        try {
            //Building the request
            Request.Builder reqBuilder = new Request.Builder();

            URL tempURL;
            //Setting the url for the reqBuilder
            try {
                tempURL = new URL(url);
                reqBuilder.url(tempURL);
            } catch (MalformedURLException me) {
                // The rejected URL string is added after the message so it shows in the error
                // text.
                throw new Exception(context.getString(R.string.TaxisRequestURL) + " " + url);
            }
            reqBuilder.post(body);

            Request requestA = reqBuilder.build();
            Response response;
            try {
                // execute() is synchronous, so this blocks the calling thread until the reply
                // arrives or the call fails.
                response = client.newCall(requestA).execute();
            } catch (UnknownHostException e) {
                // Only an unknown host maps to the no-internet message; other I/O errors reach the
                // outer catch with their own message.
                throw new Exception(context.getString(R.string.TaxisRequestNoInternet));
            }
            // The body is read as text whatever the HTTP status code is.
            return response.body().string();

        } catch (Exception ex) {
            // Every exception from the try, including those thrown just above, is rewrapped as a
            // plain Exception with the same message, so its type and stack trace are lost.
            throw new Exception(ex.getMessage());
        }
    }
}
