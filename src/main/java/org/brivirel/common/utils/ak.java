package org.brivirel.common.utils;

import android.content.Context;

import java.io.File;

/** The WebView directories of an app (au): a(context, pkg) the cache, b(context, pkg) the data. */
public class ak {

    public static File a(Context context, String pkg) {
        return au.a(context, pkg);
    }

    public static File b(Context context, String pkg) {
        return au.b(context, pkg);
    }
}
