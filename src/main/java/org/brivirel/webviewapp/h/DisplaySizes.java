package org.brivirel.webviewapp.h;

import android.content.Context;
import android.util.DisplayMetrics;

/** Display sizes of the web apps: getScreenWidth and getScreenHeight in pixels, dp2px(context, dp) dp in pixels. */
public class DisplaySizes {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5f);
    }
}
