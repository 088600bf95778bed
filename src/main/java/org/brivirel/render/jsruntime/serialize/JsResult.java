package org.brivirel.render.jsruntime.serialize;

import org.json.JSONObject;

import java.util.Iterator;

/** A script object a feature answers with, made empty or from the entries of a JSON object. */
public class JsResult extends JsObject {

    public JsResult() {
    }

    public JsResult(JSONObject json) {
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.opt(key);
                values.put(key, value instanceof JSONObject ? new JsResult((JSONObject) value) : value);
            }
        }
    }
}
