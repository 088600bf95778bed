// Stand-in for com.vivo.ic.webview.JsonParserUtil of the vendor web view SDK (older package): the
// same readers as com.vivo.ic.jsonparser.JsonParserUtil.
package com.vivo.ic.webview;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParserUtil {

    public static String getString(String name, JSONObject object) {
        return com.vivo.ic.jsonparser.JsonParserUtil.getString(name, object);
    }

    public static JSONObject getObject(String name, JSONObject object) {
        return com.vivo.ic.jsonparser.JsonParserUtil.getObject(name, object);
    }

    public static JSONArray getJSONArray(String name, JSONObject object) {
        return com.vivo.ic.jsonparser.JsonParserUtil.getJSONArray(name, object);
    }

    public static int getInt(String name, JSONObject object) {
        return com.vivo.ic.jsonparser.JsonParserUtil.getInt(name, object);
    }
}
