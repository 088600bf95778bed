// Stand-in for com.vivo.turbo.util.JsonUtils of the vendor turbo SDK: a null-safe string reader.
package com.vivo.turbo.util;

import org.json.JSONObject;

public class JsonUtils {

    public static String getString(String name, JSONObject object) {
        if (object == null || name == null || !object.has(name) || object.isNull(name)) {
            return null;
        }
        return object.optString(name, null);
    }
}
