/*
 * Forwards tagged log messages to a utility class, one method per level; only debug and info can
 * be switched off.
 */
package com.vivo.videoeditorsdk.util;

import android.os.Build;

public class Logger {
	/**
	 * True only on builds whose type is "eng".
	 */
	public static final boolean DEBUG = Build.TYPE.equals("eng");
	private static boolean enabled = true;

	public static void debug(String tag, String msg) {
		if (enabled) {
			// Concatenating with an empty string turns a null tag into the text "null".
			vivo.util.a_2.b("" + tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		if (enabled) {
			vivo.util.a_2.a("" + tag, msg);
		}
	}

    public static void warn(String tag, String msg) {
        vivo.util.a_2.c("" + tag, msg);
    }

    public static void error(String tag, String msg) {
        vivo.util.a_2.d("" + tag, msg);
    }

    public static void fatal(String tag, String msg) {
        vivo.util.a_2.e("" + tag, msg);
    }
}
