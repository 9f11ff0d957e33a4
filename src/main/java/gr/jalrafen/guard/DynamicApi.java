/*
 * Sends an authentication call for a method with a map of form parameters.
 */
package gr.jalrafen.guard;

import androidx.collection.ArrayMap;

public interface DynamicApi {
    void requestAuthentication(String method, ArrayMap<String, String> parameters);
}
