package org.brivirel.common.c;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object under the names the platform code uses: k(key) the text ("" when missing), i(key)
 * the number (0 when missing), o(key) the object and m(key) the array under key (null when missing).
 */
public class c_2 extends JSONObject {

    public c_2(String json) throws JSONException {
        super(json);
    }

    static c_2 wrap(JSONObject object) {
        if (object == null) {
            return null;
        }
        try {
            return new c_2(object.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    public String k(String key) {
        return optString(key);
    }

    public int i(String key) {
        return optInt(key);
    }

    public c_2 o(String key) {
        return wrap(optJSONObject(key));
    }

    public b_2 m(String key) {
        return b_2.wrap(optJSONArray(key));
    }
}
