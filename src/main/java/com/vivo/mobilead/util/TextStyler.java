/*
 * Styles a TextView as a fixed-size, centered, single-line label whose colors and background show
 * whether it is selected. The two methods differ only in text size and width: 16.67 dp text on
 * 133.33 dp for the primary style, and 14 dp text on 103.33 dp for the secondary.
 */
package com.vivo.mobilead.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.vivo.ad.mobilead.DrawableUtils;

public class TextStyler {
    public static void applyPrimaryStyle(TextView textView, Context context, String text, boolean selected) {
        // A null context leaves the view unchanged, since the dp conversions and the background
        // need it.
        if (context == null) {
            return;
        }
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        // Long text stays on one line and is cut with an ellipsis at the end.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxEms(4);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.67f);
        textView.setText(text);
        // Width and height are converted from dp for the current density; the height is 33.33 dp
        // in both styles.
        textView.setWidth(DisplayUtils.dpToPx(context, 133.33f));
        textView.setHeight(DisplayUtils.dpToPx(context, 33.33f));

        String textColor;
        Drawable bgDrawable;

        // Selected uses a background built from the blue pair with white text. Unselected uses one
        // built from the light colors and a 1f value, with grey text. Both pass 16.67 as the first
        // size value.
        if (selected) {
            bgDrawable = DrawableUtils.createBackground(context, 16.67f, "#5C81FF", "#5374E6");
            textColor = "#ffffff";
        } else {
            bgDrawable = DrawableUtils.createBackground(context, 16.67f, "#ffffff", "#F0F0F0", "#EAEAEA", 1f);
            textColor = "#666666";
        }

        textView.setTextColor(Color.parseColor(textColor));
        textView.setBackground(bgDrawable);
    }

    /**
     * Same steps as applyPrimaryStyle, with smaller text and a narrower view.
     */
    public static void applySecondaryStyle(TextView textView, Context context, String text, boolean selected) {
        if (context == null) {
            return;
        }
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxEms(4);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        textView.setText(text);
        textView.setWidth(DisplayUtils.dpToPx(context, 103.33f));
        textView.setHeight(DisplayUtils.dpToPx(context, 33.33f));

        String textColor;
        Drawable bgDrawable;

        if (selected) {
            bgDrawable = DrawableUtils.createBackground(context, 16.67f, "#5C81FF", "#5374E6");
            textColor = "#ffffff";
        } else {
            bgDrawable = DrawableUtils.createBackground(context, 16.67f, "#ffffff", "#F0F0F0", "#EAEAEA", 1f);
            textColor = "#666666";
        }

        textView.setTextColor(Color.parseColor(textColor));
        textView.setBackground(bgDrawable);
    }

}
