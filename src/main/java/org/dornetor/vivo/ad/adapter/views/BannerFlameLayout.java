/*
 * Frame layout that hosts a banner ad and passes the new width and height to its BannerAdEvent
 * listener when a layout pass changes its size; passes that leave the size as it was are ignored.
 */
package org.dornetor.vivo.ad.adapter.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.dornetor.vivo.ad.adapter.events.AdEvent;

/**
 * 横幅广告容器，宽高发生变化时回调新的尺寸
 */
public class BannerFlameLayout extends FrameLayout {

    private AdEvent.BannerAdEvent mIBannerAdEvent;
    /**
     * Last laid-out size, starting at 0 by 0, used to drop repeat layouts.
     */
    private int mLastWidth = 0;
    private int mLastHeight = 0;

    private static final String TAG = "BannerFlameLayout";

    public BannerFlameLayout(Context context) {
        super(context);
    }

    public BannerFlameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width = right - left;
        int height = bottom - top;

        // 避免高频的无效回调，只有宽高真正发生变化时才处理
        if (mLastWidth == width && mLastHeight == height) {
            return;
        }

        //记录当前宽高
        mLastWidth  = width;
        mLastHeight = height;

        if (mIBannerAdEvent != null) {//上报尺寸
            // Reported only when the framework flags a change and both sides are positive; a zero
            // size is still recorded above.
            if (changed && width > 0 && height > 0) {
                mIBannerAdEvent.onSizeChanged(width, height);
            }
        }
    }


    public AdEvent.BannerAdEvent getmIBannerAdEvent() {
        return mIBannerAdEvent;
    }

    public void setIBannerAdEvent(AdEvent.BannerAdEvent mIBannerAdEvent) {
        this.mIBannerAdEvent = mIBannerAdEvent;
    }
}
