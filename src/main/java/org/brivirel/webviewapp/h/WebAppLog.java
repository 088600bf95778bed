package org.brivirel.webviewapp.h;

import android.util.Log;

/** The web app runtime's log: debug(tag, message) at debug level. */
public class WebAppLog {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
