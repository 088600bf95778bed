package com.vivo.frameworksupportLib.a.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

import com.vivo.frameworksupportLib.a.a_2;

/**
 * Dialog and control metrics of the framework support library. The vendor framework's own
 * drawables and colours are not on this system, so the resource getters (i, j, k, l) answer 0 and
 * the widgets keep the platform defaults; sizes follow the platform dialog metrics and colours
 * come from the context's theme.
 */
public final class f {
    private static volatile f sInstance;

    private final int checkBoxMargin;
    private final int messageTextSize;
    private final int messageTextColor;
    private final int messageTopPadding;
    private final int messageBottomPadding;
    private final int horizontalPadding;
    private final int tipTextColor;

    private f(Context context) {
        checkBoxMargin = a_2.a(context, 16f);
        messageTextSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f,
                context.getResources().getDisplayMetrics()));
        messageTopPadding = a_2.a(context, 8f);
        messageBottomPadding = a_2.a(context, 16f);
        horizontalPadding = a_2.a(context, 24f);
        messageTextColor = themeColor(context, android.R.attr.textColorPrimary, Color.BLACK);
        tipTextColor = themeColor(context, android.R.attr.textColorSecondary, Color.DKGRAY);
    }

    private static int themeColor(Context context, int attr, int fallback) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColor(0, fallback);
        } finally {
            array.recycle();
        }
    }

    public static f a(Context context) {
        if (sInstance == null) {
            synchronized (f.class) {
                if (sInstance == null) {
                    sInstance = new f(context.getApplicationContext() != null
                            ? context.getApplicationContext() : context);
                }
            }
        }
        return sInstance;
    }

    /** check box start and end margin, px */
    public int a() {
        return checkBoxMargin;
    }

    /** message text size, px */
    public int b() {
        return messageTextSize;
    }

    /** message text colour */
    public int c() {
        return messageTextColor;
    }

    /** message top padding, px */
    public int d() {
        return messageTopPadding;
    }

    /** message bottom padding, px */
    public int e() {
        return messageBottomPadding;
    }

    /** start padding, px */
    public int f() {
        return horizontalPadding;
    }

    /** end padding, px */
    public int g() {
        return horizontalPadding;
    }

    /** tip text colour */
    public int h() {
        return tipTextColor;
    }

    /** check box button drawable id; 0 keeps the platform's */
    public int i() {
        return 0;
    }

    /** check box text colour id; 0 keeps the platform's */
    public int j() {
        return 0;
    }

    /** progress drawable id; 0 keeps the platform's */
    public int k() {
        return 0;
    }

    /** progress interpolator id; 0 keeps the platform's */
    public int l() {
        return 0;
    }
}
