/*
 * SOAP response whose XML text holds a JSON array. Both methods parse it again on every call and
 * read one field of the first element.
 */
package gr.jalrafen.guard;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import org.simpleframework.xml.Text;

/**
 * Custom soap body type
 */
public final class SoapBody implements IAuthorityResponse {

    @Text
    private String result;

    @Override
    public boolean isSuccessful() {
        // Throws if result is not a JSON array, if the array is empty, or if the field is missing.
        return new Gson()
                .fromJson(result, JsonArray.class)
                .get(0)
                .getAsJsonObject()
                .get("success")
                .getAsBoolean();
    }

    @Override
    public String failureReason() {
        return new Gson()
                .fromJson(result, JsonArray.class)
                .get(0)
                .getAsJsonObject()
                .get("description")
                .getAsString();
    }
}
