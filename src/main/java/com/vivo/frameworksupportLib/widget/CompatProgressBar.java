package com.vivo.frameworksupportLib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.vivo.frameworksupportLib.a.a.f;
import com.vivo.frameworksupportLib.a.a_2;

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

    /**
     * Every constructor calls this after super, so these settings override the attribute set.
     */
    private void init(Context context) {
        int progressImg = f.a(context).k();
        // Zero means no resource id, so the default indeterminate drawable stays.
        if (progressImg != 0) {
            this.setIndeterminateDrawable(context.getResources().getDrawable(progressImg));
        }
        // The minimum size is applied even when no drawable id was given.
        this.setMinimumHeight(a_2.a(context, 20f));
        this.setMinimumWidth(a_2.a(context, 20f));

        int interpolatorId = f.a(context).l();
        // Zero keeps the default interpolator; otherwise the id is loaded as an interpolator
        // resource.
        if (interpolatorId != 0) {
            this.setInterpolator(context, interpolatorId);
        }
    }
}
