package org.brivirel.webviewapp.h;

import android.util.Log;

/** The web app runtime's log: b(tag, message) at debug level. */
public class e_2 {

    public static void b(String tag, String message) {
        Log.d(tag, message);
    }
}
