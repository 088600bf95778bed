package org.brivirel.common.utils;

import android.app.Activity;

/** The loading page: prepare(activity) readies what its views need (Fresco, for the app icon) before it is inflated. */
public class LoadingUtils {

    public static void prepare(Activity activity) {
        p.a(activity);
    }
}
