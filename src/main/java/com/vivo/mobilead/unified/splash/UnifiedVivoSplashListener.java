package com.vivo.mobilead.unified.splash;

import android.view.View;

import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.model.AdPriceInfo;
import com.vivo.mobilead.model.VivoAdError;

/**
 * 开屏广告的监听器
 */
public interface UnifiedVivoSplashListener {

    /**
     * 请求广告成功
     */
    void onAdReceive(int timeOutSec);


    /**
     * 广告加载成功，但未展示
     */
    void onAdReady(View view);

    /**
     * SDK针对计费要求和管控返回广告价格信息，
     */
    void onAdShow(AdPriceInfo adPriceInfo);

    /**
     * 广告点击
     */
    void onAdClicked(ClickInfo clickInfo);

    /**
     * 跳过按钮点击
     */
    void onAdSkip();

    /**
     * 广告倒计时结束。即广告到达最大展示时间
     */
    void onAdTimeOver();

    /**
     * 开屏广告加载或者渲染失败
     */
    void onAdFailed(VivoAdError vivoAdError);

}
