package org.brivirel.common.c;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array under the names the platform code uses: a() its length, g(index) the object and
 * e(index) the text at index (null and "" when there is none).
 */
public class b_2 extends JSONArray {

    public b_2(String json) throws JSONException {
        super(json);
    }

    static b_2 wrap(JSONArray array) {
        if (array == null) {
            return null;
        }
        try {
            return new b_2(array.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    public int a() {
        return length();
    }

    public c_2 g(int index) {
        return c_2.wrap(optJSONObject(index));
    }

    public String e(int index) {
        return optString(index);
    }
}
