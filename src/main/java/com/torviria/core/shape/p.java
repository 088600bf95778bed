package com.torviria.core.shape;

import android.content.Context;

/** {@link ColorResUtils} under the short name some callers use. */
public class p extends ColorResUtils {

    public static boolean a(int resId) {
        return isValidResId(resId);
    }

    public static int b(Context context, int colorResId) {
        return getColor(context, colorResId);
    }

    public static int d(Context context, int dimenResId) {
        return getDimensionPixelSize(context, dimenResId);
    }
}
