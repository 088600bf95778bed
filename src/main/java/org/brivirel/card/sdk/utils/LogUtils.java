package org.brivirel.card.sdk.utils;

import android.util.Log;

/**
 * The card SDK's log calls of the network setup.
 */
public class LogUtils {

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
