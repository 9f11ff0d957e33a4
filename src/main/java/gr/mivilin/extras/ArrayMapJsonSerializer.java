/*
 * Writes an ArrayMap as a JSON object keyed by position, so keys that are not strings survive the
 * round trip. Keys and values go through the context, so any registered adapters apply, and TYPE
 * gives the raw ArrayMap type for registering this serializer.
 */
package gr.mivilin.extras;

import androidx.collection.ArrayMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ArrayMapJsonSerializer implements JsonSerializer<ArrayMap> {

    public final static Type TYPE = new TypeToken<ArrayMap>(){}.getType();

    public static final String KEY = "key";
    public static final String VALUE = "value";


    @Override
    public JsonElement serialize(ArrayMap src, Type typeOfSrc, JsonSerializationContext context) {

        // A null map produces null, not an empty object.
        if(src==null) return null;

        JsonObject object = new JsonObject();
        int s = src.size();

        for(int i=0;i<s;i++){
            Object key = src.keyAt(i);
            Object value = src.valueAt(i);

            JsonObject obj = new JsonObject();
            obj.add(KEY,context.serialize(key));
            obj.add(VALUE,context.serialize(value));
            // For example, a map {a=1} becomes {"0":{"key":"a","value":1}}.
            object.add(String.valueOf(i),obj);

        }

    return object;
    }
}
