package org.brivirel.vcard.stat;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where a card was opened from: the __SRC__ of its url, a JSON object with the opener's
 * packageName, a type and extra values.
 */
public class SourceInfo {
    private final JSONObject json;

    private SourceInfo(JSONObject json) {
        this.json = json;
    }

    /**
     * Null for an empty text or one that is no JSON object; names may be unquoted.
     */
    public static SourceInfo parse(String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        try {
            return new SourceInfo(new JSONObject(source));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
