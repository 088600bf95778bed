package org.brivirel.vcard.render.jsruntime.multiprocess;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the JSON parameters the host sends with a runtime call into a map for the script: an
 * empty text gives an empty map.
 */
public class JsonParamsParser {

    public static Map<String, Object> parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return new HashMap<>();
        }
        JSONObject object = JSON.parseObject(json);
        return object != null ? object : new HashMap<String, Object>();
    }

    /** The JSON text of a map the script is handed; an absent map is an empty object. */
    public static String toJson(Map<String, ?> params) {
        return params == null ? "{}" : JSON.toJSONString(params);
    }
}
