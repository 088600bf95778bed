/*
 * Gives seek bar subclasses a ProgressBar base whose compat getters fall back on older API levels.
 * Before Q, the current drawable comes from the progress drawable, both width bounds return the
 * laid-out width, and the height bounds become fixed 2 and 4 dp. Before O, the minimum is 0. Each
 * constructor chains to the four-argument one, which reports the version string once per instance.
 */
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.VersionReporter;

public abstract class VBaseSeekbar extends ProgressBar {

    public VBaseSeekbar(Context context) {
        this(context, null);
    }

    public VBaseSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VBaseSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VBaseSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        VersionReporter.report(this, "4.1.0.0");
    }

    protected Drawable getCurrentDrawableCompat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? getCurrentDrawable() : getProgressDrawable().getCurrent();
    }

    protected int getMinCompat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? getMin() : 0;
    }

    protected int getMinWidthCompat() {
        // Before Q, the min and max width getters both return getWidth(), which is 0 until layout
        // has run.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? getMinWidth() : getWidth();
    }

    protected int getMaxWidthCompat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? getMaxWidth() : getWidth();
    }

    protected int getMinHeightCompat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? getMinHeight() : ColorResUtils.dpToPx(2);
    }

    protected int getMaxHeightCompat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? getMaxHeight() : ColorResUtils.dpToPx(4);
    }

    protected void setProgressCompat(int progress, boolean animate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setProgress(progress, animate);
        } else
            setProgress(progress);
    }
}
