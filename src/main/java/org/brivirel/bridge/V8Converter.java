package org.brivirel.bridge;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.utils.V8ObjectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Converts Java values (JSON objects and arrays among them) into the script runtime's values. */
public class V8Converter {

    public static V8Array toV8Array(V8 v8, List<?> values) {
        List<Object> plain = new ArrayList<>();
        for (Object value : values) {
            plain.add(toPlain(value));
        }
        return V8ObjectUtils.toV8Array(v8, plain);
    }

    private static Object toPlain(Object value) {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toPlain(json.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray json = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                list.add(toPlain(json.opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
