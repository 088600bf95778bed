package org.brivirel.vcard.common.utils;

import android.os.Looper;

public class ThreadUtils2 {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
