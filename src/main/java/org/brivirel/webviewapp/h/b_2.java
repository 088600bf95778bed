package org.brivirel.webviewapp.h;

import android.content.Context;
import android.util.DisplayMetrics;

/** Display sizes of the web apps: a(context) width and b(context) height in pixels, a(context, dp) dp in pixels. */
public class b_2 {

    public static int a(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int b(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int a(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5f);
    }
}
