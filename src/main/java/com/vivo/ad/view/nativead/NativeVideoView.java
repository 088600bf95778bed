/*
 * Holds one video view stretched to fill this layout; addVideoView swaps the given view in for any
 * existing children.
 */
package com.vivo.ad.view.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class NativeVideoView extends RelativeLayout {

    public NativeVideoView(Context context) {
        this(context, null);
    }

    public NativeVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addVideoView(View videoView) {
        // A null view is ignored, so the current child stays shown.
        if (videoView == null) {
            return;
        }
        // Clearing first keeps at most one video view inside.
        removeAllViews();
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(videoView, lp);
    }
}
