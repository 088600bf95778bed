/*
 * A VideoView whose measuring depends on the current device orientation: in portrait it takes the
 * full size offered by the parent and ignores the video's aspect ratio, while in landscape it
 * keeps VideoView's own aspect-preserving measurement.
 */
package com.vivo.hybrid.game.feature.ad.localvideo;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView {

    private int mOrientation;
    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Orientation is read on every measure pass rather than cached, so a rotation takes effect
        // at the next layout.
        mOrientation = this.getContext().getResources().getConfiguration().orientation;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // fill the whole available area in portrait
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
