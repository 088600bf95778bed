package com.vivo.ad.feedback;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The feedback entry shown on an ad; a host can put its own icon in it.
 */
public class FeedBackView extends FrameLayout {

    public FeedBackView(Context context) {
        super(context);
    }

    /**
     * Shows the given view as the feedback icon, in place of any earlier one.
     */
    public void setCustomView(ImageView view) {
        removeAllViews();
        if (view != null) {
            addView(view);
        }
    }

    /** Shows the given view (an ad tag) as the feedback entry, in place of any earlier one. */
    public void setCustomView(View view) {
        removeAllViews();
        if (view != null) {
            addView(view);
        }
    }
}
