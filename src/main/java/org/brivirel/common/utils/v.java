package org.brivirel.common.utils;

import android.content.Context;

import java.io.File;

/** The app's external cache directory (o) under the name the settings screens use. */
public class v {

    public static File a(Context context, String pkg) {
        return o.a(context, pkg);
    }
}
