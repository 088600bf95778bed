/*
 * Wraps android.util.Log at four levels and joins any number of message objects into one string
 * before logging.
 */
package org.brivirel.webviewapp.util;

import android.util.Log;

public class Logger {
    public static void info(String tag, Object... messages) {
        Log.i(tag, buildMessage(messages));
    }

    public static void warn(String tag, Object... messages) {
        Log.w(tag, buildMessage(messages));
    }

    public static void debug(String tag, Object... messages) {
        Log.d(tag, buildMessage(messages));
    }

    public static void error(String tag, Object... messages) {
        Log.e(tag, buildMessage(messages));
    }

    /**
     * Concatenates each argument's toString with no separator and skips nulls, so ("a", null, 3)
     * gives "a3"; a null or empty array gives "".
     */
    private static String buildMessage(Object... messages) {
        if (messages != null && messages.length > 0) {
            StringBuilder sb = new StringBuilder();

            for(Object message : messages) {
                if (message != null) {
                    sb.append(message.toString());
                }
            }

            return sb.toString();
        } else {
            return "";
        }
    }
}
