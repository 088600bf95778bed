package com.torviria.core.shape;

import android.content.Context;

/** {@link RomVersionUtils} under the short name some callers use. */
public class q extends RomVersionUtils {

    public static float a(Context context) {
        return getRomVersion(context);
    }
}
