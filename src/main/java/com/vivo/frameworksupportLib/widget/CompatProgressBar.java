/*
 * A ProgressBar that, from any of its three constructors, takes its indeterminate drawable and
 * interpolator from DialogMetrics and sets a 20dp minimum width and height. Each DialogMetrics
 * value is applied only when it is non-zero, so a missing setting keeps the platform default.
 */
package com.vivo.frameworksupportLib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.vivo.frameworksupportLib.a.a.DialogMetrics;
import com.vivo.frameworksupportLib.a.UnitUtils;

public class CompatProgressBar extends ProgressBar {
    public CompatProgressBar(Context context) {
        super(context);
        init(context);
    }

    public CompatProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public CompatProgressBar(Context context, AttributeSet attributeSet, int defStyleRes) {
        super(context, attributeSet, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        int progressImg = DialogMetrics.getInstance(context).getProgressDrawable();
        // Zero is read as no drawable configured, so the default indeterminate drawable stays.
        if (progressImg != 0) {
            this.setIndeterminateDrawable(context.getResources().getDrawable(progressImg));
        }
        // UnitUtils converts the 20dp minimum to pixels for the device density, and the minimum is
        // set whether or not a drawable was found.
        this.setMinimumHeight(UnitUtils.dp2px(context, 20f));
        this.setMinimumWidth(UnitUtils.dp2px(context, 20f));

        int interpolatorId = DialogMetrics.getInstance(context).getProgressInterpolator();
        // The interpolator is loaded by resource id through the context; zero skips it and keeps
        // the default.
        if (interpolatorId != 0) {
            this.setInterpolator(context, interpolatorId);
        }
    }
}
