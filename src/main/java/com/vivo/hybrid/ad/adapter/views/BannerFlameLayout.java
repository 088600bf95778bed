package com.vivo.hybrid.ad.adapter.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.vivo.hybrid.ad.adapter.event.AdEvent;

/**
 * 横幅广告容器，宽高发生变化时回调新的尺寸
 */
public class BannerFlameLayout extends FrameLayout {

    private AdEvent.BannerAdEvent mIBannerAdEvent;
    private int mLastWidth = 0;
    private int mLastHeight = 0;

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

        // 只有宽高真正发生变化时才回调
        if (mLastWidth == width && mLastHeight == height) {
            return;
        }
        mLastWidth = width;
        mLastHeight = height;

        if (mIBannerAdEvent != null && changed && width > 0 && height > 0) {
            mIBannerAdEvent.onLayoutChanged(width, height);
        }
    }

    public void setIBannerAdEvent(AdEvent.BannerAdEvent bannerAdEvent) {
        this.mIBannerAdEvent = bannerAdEvent;
    }
}
