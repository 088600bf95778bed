package org.brivirel.webviewapp.util;

/** Logger under the names the host's apk info and report code use: a info, c debug, d error. */
public class e_2 {

    public static void a(String tag, Object... messages) {
        Logger.info(tag, messages);
    }

    public static void c(String tag, Object... messages) {
        Logger.debug(tag, messages);
    }

    public static void d(String tag, Object... messages) {
        Logger.error(tag, messages);
    }
}
