package com.torviria.widget.components.progress;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

/**
 * Progress bar of the widget library: a spinning circle by default, a horizontal bar with the
 * horizontal style. Its progress takes the theme's accent colour unless colours are set.
 */
public class VProgressBar extends ProgressBar {

    public VProgressBar(Context context) {
        this(context, null);
    }

    public VProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public VProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** A rounded bar of the three colours (track, progress, secondary progress). */
    public void setProgressDrawableAlternative(int backgroundColor, int progressColor, int secondaryProgressColor) {
        float radius = getResources().getDisplayMetrics().density * 2;
        Drawable[] layers = {
                rounded(backgroundColor, radius),
                new ClipDrawable(rounded(secondaryProgressColor, radius), Gravity.START, ClipDrawable.HORIZONTAL),
                new ClipDrawable(rounded(progressColor, radius), Gravity.START, ClipDrawable.HORIZONTAL)};
        LayerDrawable drawable = new LayerDrawable(layers);
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.secondaryProgress);
        drawable.setId(2, android.R.id.progress);
        setProgressTintList(null);
        setProgressDrawable(drawable);
    }

    /** true: the progress takes the theme's accent colour; false: the bar keeps its own colours. */
    public void enableFollowSystemColor(boolean follow) {
        ColorStateList tint = null;
        if (follow) {
            TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
            tint = a.getColorStateList(0);
            a.recycle();
        }
        setProgressTintList(tint);
        setIndeterminateTintList(tint);
    }

    private static Drawable rounded(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
