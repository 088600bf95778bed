package com.vivo.frameworksupportLib.a.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

import com.vivo.frameworksupportLib.a.UnitUtils;

/**
 * Dialog and control metrics of the framework support library. The vendor framework's own
 * drawables and colours are not on this system, so the resource getters (check box button and text
 * colour, progress drawable and interpolator) answer 0 and the widgets keep the platform defaults;
 * sizes follow the platform dialog metrics and colours come from the context's theme.
 */
public final class DialogMetrics {
    private static volatile DialogMetrics sInstance;

    private final int checkBoxMargin;
    private final int messageTextSize;
    private final int messageTextColor;
    private final int messageTopPadding;
    private final int messageBottomPadding;
    private final int horizontalPadding;
    private final int tipTextColor;

    private DialogMetrics(Context context) {
        checkBoxMargin = UnitUtils.dp2px(context, 16f);
        messageTextSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f,
                context.getResources().getDisplayMetrics()));
        messageTopPadding = UnitUtils.dp2px(context, 8f);
        messageBottomPadding = UnitUtils.dp2px(context, 16f);
        horizontalPadding = UnitUtils.dp2px(context, 24f);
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

    public static DialogMetrics getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DialogMetrics.class) {
                if (sInstance == null) {
                    sInstance = new DialogMetrics(context.getApplicationContext() != null
                            ? context.getApplicationContext() : context);
                }
            }
        }
        return sInstance;
    }

    /** check box start and end margin, px */
    public int getCheckBoxMargin() {
        return checkBoxMargin;
    }

    /** message text size, px */
    public int getMessageTextSize() {
        return messageTextSize;
    }

    /** message text colour */
    public int getMessageTextColor() {
        return messageTextColor;
    }

    /** message top padding, px */
    public int getMessageTopPadding() {
        return messageTopPadding;
    }

    /** message bottom padding, px */
    public int getMessageBottomPadding() {
        return messageBottomPadding;
    }

    /** start padding, px */
    public int getStartPadding() {
        return horizontalPadding;
    }

    /** end padding, px */
    public int getEndPadding() {
        return horizontalPadding;
    }

    /** tip text colour */
    public int getTipTextColor() {
        return tipTextColor;
    }

    /** check box button drawable id; 0 keeps the platform's */
    public int getCheckBoxButtonDrawable() {
        return 0;
    }

    /** check box text colour id; 0 keeps the platform's */
    public int getCheckBoxTextColor() {
        return 0;
    }

    /** progress drawable id; 0 keeps the platform's */
    public int getProgressDrawable() {
        return 0;
    }

    /** progress interpolator id; 0 keeps the platform's */
    public int getProgressInterpolator() {
        return 0;
    }
}
