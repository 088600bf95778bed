package org.brivirel.vcard.render.jsruntime;

import com.alibaba.fastjson.JSONObject;

/**
 * A script error handed back to the card's app: its onError handler is called through
 * notifyAppError(appId, {message, stack}).
 */
public class ScriptErrorUtils {
    private static final String ON_ERROR = "onError";
    private static final String NOTIFY_APP_ERROR = "notifyAppError(";

    /**
     * True for an error thrown inside the app's own onError handler, or by the report itself (the
     * engine's error names the source line that failed).
     */
    public static boolean isOnErrorStack(String stack) {
        return stack != null && (stack.contains(ON_ERROR) || stack.contains(NOTIFY_APP_ERROR));
    }

    public static String buildOnErrorScript(int appId, String message, String stack) {
        JSONObject error = new JSONObject();
        error.put("message", message);
        error.put("stack", stack);
        return NOTIFY_APP_ERROR + JSONObject.toJSONString(appId) + ", " + error.toJSONString() + ");";
    }
}
