package com.torviria.core.shape;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/** Whether the layout runs right to left. */
public class LayoutDirectionUtils {

    /** By the default locale. */
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isRtlLayout(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isPad(Context context) {
        return ResultCallback.isPad(context);
    }
}
