package org.brivirel.webviewapp.jsruntime;

import org.json.JSONException;
import org.json.JSONObject;

/** The error message a web app's script receives through __callback when its code failed. */
public class WebJsErrors {

    public static JSONObject createError(String message, String stack) {
        JSONObject error = new JSONObject();
        try {
            error.put("type", "error");
            error.put("message", message);
            error.put("stack", stack);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return error;
    }
}
