/*
 * Adds the nonce and the action params to the request fields map in place.
 */
package gr.jalrafen.guard;

import androidx.collection.ArrayMap;

public interface IActionParamsTransformer {

    void transform(ArrayMap<String, String> fields, String nonce, ActionParams actionParams);

}
