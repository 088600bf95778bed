package com.torviria.widget.dialog;

import android.content.Context;
import android.content.res.Configuration;

import com.torviria.core.shape.ReflectUtils;

/**
 * Settings of the dialogs the app shows: whether their buttons follow the app's accent colour,
 * where they sit (centred in landscape, at the bottom in portrait on phones), the inset of their
 * scroll bar and their animation kind.
 */
public class DialogSettings {

    private static volatile boolean sFollowAppColor = true;

    /** true: the buttons of dialogs made from now on take the app's accent colour. */
    public static void setFollowAppColor(boolean followAppColor) {
        sFollowAppColor = followAppColor;
    }

    static boolean isFollowAppColor() {
        return sFollowAppColor;
    }

    /** The inset of a dialog's scroll bar, so it stays clear of the corner of the fillet level. */
    public static int getScrollBarInset(Context context, int filletLevel) {
        return Math.round(VAlertDialog.filletRadiusDp(filletLevel) * context.getResources().getDisplayMetrics().density);
    }

    /** Whether dialogs show centred: in landscape. */
    public static boolean isShowCentered(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Whether the dialogs use the special (vos) animations. */
    public static boolean isSpecialAnimation() {
        return ReflectUtils.isSpecialOs();
    }
}
