/*
 * Builds the unlock request as one JSON object: the nonce under "Nonce" plus every action
 * parameter turned to text. Gson serializes it, and the result goes into fields under
 * "UnlockRequest".
 */
package gr.jalrafen.guard;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

public class ActionParamsToJsonTransformer implements IActionParamsTransformer {

    @Override
    public void transform(ArrayMap<String, String> fields, String nonce, ActionParams actionParams) {
        ArrayMap<String, String> unlockRequest = new ArrayMap<>();
        unlockRequest.put("Nonce", nonce);

        // Runs after the nonce is put, so a parameter keyed "Nonce" replaces it; String.valueOf
        // turns each stored value into text.
        for (String key : actionParams.keys()) {
            unlockRequest.put(key, String.valueOf((Object) actionParams.get(key)));
        }
        fields.put("UnlockRequest", new Gson().toJson(unlockRequest));
    }
}
