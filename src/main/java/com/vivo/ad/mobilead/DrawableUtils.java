package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.vivo.mobilead.util.DisplayUtils;

/**
 * Backgrounds of the SDK's views, drawn in code: rounded rectangles in "#AARRGGBB" colours (radius
 * and stroke in dp), with a pressed colour where two are given, and gradients.
 */
public class DrawableUtils {

    private static GradientDrawable roundRect(Context context, float radiusDp, String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DisplayUtils.dpToPxByTypedValue(context, radiusDp));
        drawable.setColor(Color.parseColor(color));
        return drawable;
    }

    private static Drawable pressable(Drawable normal, Drawable pressed) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{}, normal);
        return states;
    }

    public static Drawable createBackground(Context context, float radiusDp, String color) {
        return roundRect(context, radiusDp, color);
    }

    public static Drawable createRoundRectDrawable(Context context, float radiusDp, String color) {
        return roundRect(context, radiusDp, color);
    }

    public static Drawable createRoundedBackground(Context context, float radiusDp, String color) {
        return roundRect(context, radiusDp, color);
    }

    public static Drawable createRoundedDrawable(Context context, float radiusDp, String color) {
        return roundRect(context, radiusDp, color);
    }

    public static Drawable createRoundDrawable(Context context, float radiusDp, String color) {
        return roundRect(context, radiusDp, color);
    }

    public static Drawable createCardBackground(Context context, float radiusDp, String color) {
        return roundRect(context, radiusDp, color);
    }

    /**
     * The normal colour, and the pressed colour while the view is pressed.
     */
    public static Drawable createBackground(Context context, float radiusDp, String color, String pressedColor) {
        return pressable(roundRect(context, radiusDp, color), roundRect(context, radiusDp, pressedColor));
    }

    /**
     * A fill with a stroke of the given colour and width.
     */
    public static Drawable createBackground(Context context, float radiusDp, String color, String strokeColor,
                                            float strokeWidthDp) {
        GradientDrawable drawable = roundRect(context, radiusDp, color);
        drawable.setStroke(DisplayUtils.dpToPxByTypedValue(context, strokeWidthDp), Color.parseColor(strokeColor));
        return drawable;
    }

    public static Drawable createRoundBackground(Context context, float radiusDp, String color, String strokeColor,
                                                 float strokeWidthDp) {
        return createBackground(context, radiusDp, color, strokeColor, strokeWidthDp);
    }

    /**
     * Normal and pressed colours, both with the same stroke.
     */
    public static Drawable createBackground(Context context, float radiusDp, String color, String pressedColor,
                                            String strokeColor, float strokeWidthDp) {
        return pressable(createBackground(context, radiusDp, color, strokeColor, strokeWidthDp),
                createBackground(context, radiusDp, pressedColor, strokeColor, strokeWidthDp));
    }

    /**
     * A top-to-bottom gradient with rounded corners.
     */
    public static Drawable createGradient(Context context, float radiusDp, int[] colors) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setCornerRadius(DisplayUtils.dpToPxByTypedValue(context, radiusDp));
        return drawable;
    }

    /**
     * A top-to-bottom gradient with the eight corner radii (in pixels) GradientDrawable takes.
     */
    public static Drawable createGradientDrawable(float[] radii, int[] colors) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setCornerRadii(radii);
        return drawable;
    }

    public static Drawable createCornerGradient(float[] radii, int[] colors) {
        return createGradientDrawable(radii, colors);
    }
}
