/*
 * Rebuilds an ArrayMap from the JSON written by ArrayMapJsonSerializer: an object whose members
 * are named "0", "1" and so on, each holding a key and a value. Keys and values are parsed by a
 * fresh Gson into the classes given to the constructor, so adapters registered elsewhere are not
 * applied to them.
 */
package gr.mivilin.extras;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ArrayMapJsonDeserializer  implements JsonDeserializer<ArrayMap> {

    final Class classKey, classValue;

    public ArrayMapJsonDeserializer(Class classKey, Class classValue){
        this.classKey=classKey;
        this.classValue=classValue;
    }


    @Override
    public ArrayMap deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ArrayMap map = new ArrayMap();

        // A null element yields an empty map rather than null.
        if(json==null) return map;

        Gson gson = new Gson();
        JsonObject parent_object = json.getAsJsonObject();
        int s = parent_object.entrySet().size();
        // Members are read by index from 0 to size-1, so names must run consecutively from "0"; a
        // missing index makes get return null and the call on it throws.
        for(int i=0;i<s;i++){
            JsonObject object = parent_object.get(String.valueOf(i)).getAsJsonObject();
            // toString turns the element back into JSON text so Gson can parse it as classKey.
            String key_json = object.get(ArrayMapJsonSerializer.KEY).toString();
            String value_json= object.get(ArrayMapJsonSerializer.VALUE).toString();
            Object key = gson.fromJson(key_json,classKey);
            Object value = gson.fromJson(value_json,classValue);
            map.put(key,value);

        }

        return map;
    }


}
