package org.brivirel.card.sdk.utils;

/**
 * The card SDK's short-named logger: a logs a plain record (info), b a warning, d a failure
 * (error, with its exception when there is one). Each goes to CardLogger under the caller's tag.
 */
public class f_2 {

    public static void a(String tag, String msg) {
        CardLogger.info(tag, msg);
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
