package org.brivirel.card.sdk.a;

import org.brivirel.card.sdk.utils.CardLogger;

/**
 * The card SDK's short-named logger as the card features call it: a logs a plain record (info,
 * with its exception when there is one), b a warning, d a failure (error).
 */
public class e {

    public static void a(String tag, String msg) {
        CardLogger.info(tag, msg);
    }

    public static void a(String tag, String msg, Throwable tr) {
        CardLogger.info(tag, msg, tr);
    }

    public static void b(String tag, String msg) {
        CardLogger.warn(tag, msg);
    }

    public static void d(String tag, String msg) {
        CardLogger.error(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        CardLogger.error(tag, msg, tr);
    }
}
