package org.brivirel.common.c;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object under the names the platform code uses: stringOf(key) the text ("" when missing),
 * intOf(key) the number (0 when missing), objectOf(key) the object and arrayOf(key) the array under
 * key (null when missing).
 */
public class LenientJSONObject extends JSONObject {

    public LenientJSONObject(String json) throws JSONException {
        super(json);
    }

    static LenientJSONObject wrap(JSONObject object) {
        if (object == null) {
            return null;
        }
        try {
            return new LenientJSONObject(object.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    public String stringOf(String key) {
        return optString(key);
    }

    public int intOf(String key) {
        return optInt(key);
    }

    public LenientJSONObject objectOf(String key) {
        return wrap(optJSONObject(key));
    }

    public LenientJSONArray arrayOf(String key) {
        return LenientJSONArray.wrap(optJSONArray(key));
    }
}
