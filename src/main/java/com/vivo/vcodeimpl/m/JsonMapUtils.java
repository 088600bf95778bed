/*
 * Converts between string-to-string maps, JSON text and org.json objects, and measures and filters
 * such maps. Parsing goes from jsonStringToMap into jsonToMap. mapToJsonString serializes through
 * FastJsonUtils and mapToJsonObject through org.json. Most converters return null instead of
 * throwing on null, empty or unparsable input, so callers must handle null results.
 * filterStringParams is the only method that changes its argument.
 */
package com.vivo.vcodeimpl.m;

import android.text.TextUtils;

import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapUtils {
    private static final String TAG = RuleUtil.genTag(JsonMapUtils.class);

    /**
     * 计算map的总大小
     */
    public static int getTotalByteSize(Map<String, String> map) {
        // Sums the byte lengths of keys and values in the default charset and skips empty ones. On
        // Android that charset is UTF-8, so {"ab":"中"} gives 2 + 3 = 5. A null or empty map gives
        // 0.
        int total = 0;
        if (map == null || map.isEmpty()) {
            return total;
        }

        for (String key : map.keySet()) {
            if (!TextUtils.isEmpty(key)) {
                total += key.getBytes().length;
            }
            String val = map.get(key);
            if (!TextUtils.isEmpty(val)) {
                total += val.getBytes().length;
            }
        }

        return total;
    }

    /**
     * 过滤非字符串参数
     */
    public static Map<String, String> filterStringParams(String eventID, String eventName, Map<String, String> params) {
        // params must not be null. Generics are erased, so a raw map can hold non-String keys or
        // values at runtime, and each entry is checked. Failing entries, including any with a null
        // value, are removed from params itself and reported as a quality event with eventName.
        // Keys starting "__vcode_" stay in params but are not copied. Null keys are skipped.
        Map<String, String> result = new HashMap<>();
        Iterator<String> it = params.keySet().iterator();
        while (it.hasNext()) {
            Object keyObj = it.next();
            if (keyObj == null) {
                continue;
            }
            if (!(keyObj instanceof String)) {
                LogUtil.w(TAG, " param is no string , remove");
                QualityEventReporter.getInstance().report(eventID, 1, new String[]{eventName});
                it.remove();
            } else if (keyObj.toString().startsWith("__vcode_")) {
                continue;
            } else {
                Object tmp = params.get(keyObj);
                if (!(tmp instanceof String)) {
                    LogUtil.w(TAG, " param is no string , remove");
                    QualityEventReporter.getInstance().report(eventID, 1, new String[]{eventName});
                    it.remove();
                } else {
                    result.put(keyObj.toString(), tmp.toString());
                }
            }
        }
        return result;
    }

    /**
     * 从json串转map
     */
    public static Map<String, String> jsonStringToMap(String jsonStr) {
        // Empty input, the literal "null" in any letter case, and malformed JSON all yield null.
        if (TextUtils.isEmpty(jsonStr) || "null".equalsIgnoreCase(jsonStr)) {
            return null;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            LogUtil.w(TAG, "JsonToMap parse json error!");
            return null;
        }

        return jsonToMap(json);
    }

    /**
     * 从json对象转map
     */
    public static Map<String, String> jsonToMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = null;
            try {
                // getString turns numbers, booleans and nested objects into their string form, so
                // {"n":1} maps "n" to "1". A key that throws is skipped, and the remaining keys
                // are still copied.
                key = String.valueOf(keys.next());
                String value = json.getString(key);
                map.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * map转json字符串
     */
    public static String mapToJsonString(Map<String, String> map) {
        // Returns null for a null or empty map, and also when serialization throws.
        if (map == null || map.size() == 0) {
            return null;
        }
        try {
            return FastJsonUtils.toJsonString(map);
        } catch (Exception e) {
            LogUtil.e(TAG, "map2json parse error ", e);
        }
        return null;
    }

    public static JSONObject mapToJsonObject(Map<String, String> map) {
        if (map == null || map.size() == 0) {
            return null;
        }
        try {
            return new JSONObject(map);
        } catch (Exception e) {
            LogUtil.e(TAG, "map2json parse error ", e);
        }
        return null;
    }

    /**
     * 兼容k,map的使用
     */
    public static <T, P> P getOrDefault(Map<T, ? extends P> map, T key, P def) {
        if (map == null) {
            return def;
        }
        // Unlike Map.getOrDefault, a key that is present but mapped to null also yields def.
        P val = map.get(key);
        if (val == null) {
            return def;
        }
        return val;
    }
}
