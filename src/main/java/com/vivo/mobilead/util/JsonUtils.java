package com.vivo.mobilead.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils {
    public static String TAG = "JsonUtil";

    public static void putSafely(JSONObject object, String key, String content) {
        if (object == null) return;
        try {
            // JSONObject.put with a null key throws, and that is swallowed here; a null content
            // removes the key.
            object.put(key, content);
        } catch (Exception e) {
            //忽略异常
        }
    }

    /**
     * depth is the remaining depth. depth <= 0 or empty json gives an empty map, and containers
     * at the last level become empty maps. For example, ("{\"a\":{\"b\":1}}", 1) gives {a={}}.
     * Arrays are keyed "0", "1" and so on, and scalars become strings.
     */
    public static Map<String, Object> jsonToMap(String json, int depth) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (depth > 0 && !TextUtils.isEmpty(json)) {
            //去掉首尾的空格
            String jsonError = json.trim();
            // A whitespace-only json trims to "" and fails at charAt(0).
            try {
                //判断是否是json格式串
                if (jsonError.charAt(0) == '[') {
                    //取得json的数组
                    JSONArray jsonarray = new JSONArray(jsonError);
                    for (int j = 0; j < jsonarray.length(); j++) {
                        Object value = jsonarray.get(j);
                        if (value instanceof JSONArray || value instanceof JSONObject) {
                            //利用递归思想，循环解析json数组中的子json数据
                            map.put("" + j, jsonToMap(value.toString().trim(), depth - 1));
                        } else {
                            map.put("" + j, jsonarray.getString(j));
                        }
                    }
                } else if (jsonError.charAt(0) == '{') {
                    //直接取得json对象。
                    JSONObject jsonobj = new JSONObject(jsonError);
                    for (Iterator<String> keys = jsonobj.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        Object value = jsonobj.get(key);
                        if (value instanceof JSONArray || value instanceof JSONObject) {
                            Map<String, Object> childMap = jsonToMap(value.toString().trim(), depth - 1);
                            map.put(key, childMap);
                        } else {
                            map.put(key, value.toString().trim());
                        }
                    }
                } else {
                    Logger.error(TAG, "json2Map: 字符串格式错误");
                }
            } catch (Exception e) {
                Logger.error(TAG, "json2Map: ", e);
                // A parse failure returns null instead of an empty map. Nested, it stores null
                // under that key.
                map = null;
            }
        }
        return map;
    }

}
