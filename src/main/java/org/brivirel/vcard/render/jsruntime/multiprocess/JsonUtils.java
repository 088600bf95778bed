/*
 * Parses JSON text into a JSONObject, returning an empty object for malformed, non-object or null
 * text.
 */
package org.brivirel.vcard.render.jsruntime.multiprocess;

import org.json.JSONObject;

public class JsonUtils {
    public static JSONObject parseJson(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
