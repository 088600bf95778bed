package org.brivirel.common.utils;

import android.content.Context;

import java.io.File;

/**
 * The external cache directory of an installed app, beside its external data directory: a(context,
 * pkg), null without external storage.
 */
public class o {

    public static File a(Context context, String pkg) {
        File external = context.getExternalCacheDir();
        return external == null ? null : new File(new File(external, "apps"), pkg);
    }
}
