package org.brivirel.vcard.render.jsruntime;

import com.alibaba.fastjson.JSONArray;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.card.sdk.utils.CardLogger;

/**
 * The script's console: log, debug, info, warn and error go to the log; time and timeEnd measure
 * the time between them by label. Script errors are logged here too.
 */
public class AsyncMethodInvoker {
    private static final String TAG = "JsConsole";

    private final Map<String, Long> timers = new HashMap<>();

    public void invoke(String method, String args) {
        String text = join(args);
        switch (method) {
            case "debug":
                CardLogger.debug(TAG, text);
                break;
            case "info":
            case "log":
                CardLogger.info(TAG, text);
                break;
            case "warn":
                CardLogger.warn(TAG, text);
                break;
            case "error":
                CardLogger.error(TAG, text);
                break;
            case "time":
                timers.put(text, System.currentTimeMillis());
                break;
            case "timeEnd":
                Long start = timers.remove(text);
                if (start != null) {
                    CardLogger.info(TAG, text + ": " + (System.currentTimeMillis() - start) + "ms");
                }
                break;
            default:
                CardLogger.debug(TAG, "unknown console method " + method);
                break;
        }
    }

    public void onError(String stack) {
        CardLogger.error(TAG, stack);
    }

    private static String join(String args) {
        JSONArray array = JSONArray.parseArray(args);
        if (array == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.size(); i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(array.getString(i));
        }
        return builder.toString();
    }
}
