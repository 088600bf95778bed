package org.brivirel.common.c;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array under the names the platform code uses: size() its length, objectAt(index) the
 * object and stringAt(index) the text at index (null and "" when there is none).
 */
public class LenientJSONArray extends JSONArray {

    public LenientJSONArray(String json) throws JSONException {
        super(json);
    }

    static LenientJSONArray wrap(JSONArray array) {
        if (array == null) {
            return null;
        }
        try {
            return new LenientJSONArray(array.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    public int size() {
        return length();
    }

    public LenientJSONObject objectAt(int index) {
        return LenientJSONObject.wrap(optJSONObject(index));
    }

    public String stringAt(int index) {
        return optString(index);
    }
}
