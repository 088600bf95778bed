package com.vivo.ad.feedback;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The feedback dialog's column: it grows with its reasons up to a maximum height in pixels, and
 * the list inside it scrolls past that.
 */
public class FeedbackLayout extends LinearLayout {
    private final int maxHeight;

    public FeedbackLayout(Context context, int maxHeight) {
        super(context);
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int limit = mode == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(size, maxHeight);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
