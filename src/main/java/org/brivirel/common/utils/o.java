package org.brivirel.common.utils;

import android.content.Context;

import java.io.File;

/** The media cache of an app (v's): a(context, pkg). */
public class o {

    public static File a(Context context, String pkg) {
        return v.a(context, pkg);
    }
}
