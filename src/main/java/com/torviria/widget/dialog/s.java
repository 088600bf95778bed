package com.torviria.widget.dialog;

import android.content.Context;
import android.content.res.Configuration;

import com.torviria.core.shape.ReflectUtils;

/**
 * Settings of the dialogs the app shows: whether their buttons follow the app's accent colour,
 * where they sit (centred in landscape, at the bottom in portrait on phones), the inset of their
 * scroll bar and their animation kind.
 */
public class s {

    private static volatile boolean sFollowAppColor = true;

    /** true: the buttons of dialogs made from now on take the app's accent colour. */
    public static void a(boolean followAppColor) {
        sFollowAppColor = followAppColor;
    }

    static boolean isFollowAppColor() {
        return sFollowAppColor;
    }

    /** The inset of a dialog's scroll bar, so it stays clear of the corner of the fillet level. */
    public static int a(Context context, int filletLevel) {
        return Math.round(o.filletRadiusDp(filletLevel) * context.getResources().getDisplayMetrics().density);
    }

    /** Whether dialogs show centred: in landscape. */
    public static boolean c(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Whether the dialogs use the special (vos) animations. */
    public static boolean f() {
        return ReflectUtils.isSpecialOs();
    }
}
