package org.brivirel.common.utils;

import android.content.Context;

import java.io.File;

/** The WebView directories of an app (au's): a(context, pkg) its cache, b(context, pkg) its data. */
public class ak {

    public static File a(Context context, String pkg) {
        return au.a(context, pkg);
    }

    public static File b(Context context, String pkg) {
        return au.b(context, pkg);
    }
}
