package org.brivirel.common.utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** JSON helpers of the runtime. */
public class JsonUtils {

    /** Puts every entry of map into json, each under its own key. */
    public static JSONObject mapToJSONObject(JSONObject json, Map<String, ?> map) throws JSONException {
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        }
        return json;
    }
}
