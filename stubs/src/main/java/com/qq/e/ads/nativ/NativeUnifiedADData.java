// Stand-in for com.qq.e.ads.nativ.NativeUnifiedADData of the GDT (Tencent) ad SDK, which no registry serves. A native ad's data. No ad service here, so no instance is ever made.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public interface NativeUnifiedADData {

    int getAdPatternType();

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    List<String> getImgList();

    String getButtonText();

    int getPictureWidth();

    int getPictureHeight();

    boolean isAppAd();

    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params,
            List<View> clickableViews);

    void bindMediaView(MediaView view, VideoOption option, NativeADMediaListener listener);

    void startVideo();

    void pauseVideo();

    void stopVideo();

    void resume();

    void destroy();
}
