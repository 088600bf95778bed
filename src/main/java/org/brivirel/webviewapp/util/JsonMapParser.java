package org.brivirel.webviewapp.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns the JSON text of a call's params into Java values: objects into maps, arrays into lists,
 * JSON null into null.
 */
public class JsonMapParser {
    private static final String TAG = "JsonMapParser";

    /** The map of the JSON object in json; throws when json is not one. */
    public static Map<String, Object> parse(String json) throws JSONException {
        return toMap(new JSONObject(json));
    }

    /** As parse, but text that is not a JSON object gives an empty map. */
    public static Map<String, Object> toMap(String json) {
        try {
            return parse(json);
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "not a JSON object: " + json, e);
            return new HashMap<>();
        }
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
