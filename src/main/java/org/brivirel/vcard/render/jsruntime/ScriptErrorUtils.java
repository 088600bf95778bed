package org.brivirel.vcard.render.jsruntime;

import com.alibaba.fastjson.JSONObject;

/**
 * A script error handed back to the card's app: its onError handler is called through
 * notifyAppError(appId, {message, stack}).
 */
public class ScriptErrorUtils {
    private static final String ON_ERROR = "onError";

    /** True for an error thrown inside the app's own onError handler. */
    public static boolean isOnErrorStack(String stack) {
        return stack != null && stack.contains(ON_ERROR);
    }

    public static String buildOnErrorScript(String appId, String message, String stack) {
        JSONObject error = new JSONObject();
        error.put("message", message);
        error.put("stack", stack);
        return "notifyAppError(" + JSONObject.toJSONString(appId) + ", " + error.toJSONString() + ");";
    }
}
