package org.brivirel.common.utils;

import android.content.Context;

import java.io.File;

/** getQuickAppSize(context, pkg): the app's external cache directory (o), whose size counts for it. */
public class AdClickRules {

    public static File getQuickAppSize(Context context, String pkg) {
        return o.a(context, pkg);
    }
}
