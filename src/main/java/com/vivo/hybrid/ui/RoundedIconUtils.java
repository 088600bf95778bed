/*
 * Builds settings-screen visuals: font weights for a header, title and description, and an app
 * icon with rounded corners under a matching stroke outline.
 */
package com.vivo.hybrid.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.torviria.core.shape.TextWeightUtils;
import com.vivo.hybrid.R;

public class RoundedIconUtils {

    private RoundedIconUtils() {
    }

    /**
     * 设置字体
     */
    public static void applyTextStyles(TextView tvHead, TextView tvTitle, TextView tvDesc) {
        // Each view is optional; a null one is skipped.
        if (tvHead != null) {
            TextWeightUtils.setMediumTextWeight(tvHead);
        }
        if (tvTitle != null) {
            TextWeightUtils.setNormalTextWeight(tvTitle);
        }
        if (tvDesc != null) {
            TextWeightUtils.setNormalTextWeight(tvDesc);
        }
    }

    public static Drawable createRoundedIcon(Context context, Bitmap originalBitmap) {
        // The radius is a quarter of the bitmap width, e.g. a 192 px wide bitmap gives 48 px
        // corners; the height is not used.
        float radius = originalBitmap.getWidth() * .25f;

        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), originalBitmap);
        drawable.setCornerRadius(radius);

        // mutate gives this drawable its own state, so setting the radius does not change other
        // drawables loaded from the same resource; the cast requires that resource to be a shape
        // drawable.
        GradientDrawable iconStroke = (GradientDrawable) ContextCompat.getDrawable(
                context, R.drawable.shape_settings_quickapp_icon_stroke).mutate();
        iconStroke.setCornerRadius(radius);

        return new LayerDrawable(new Drawable[] { drawable, iconStroke });
    }
}
