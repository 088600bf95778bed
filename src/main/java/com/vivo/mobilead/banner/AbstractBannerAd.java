/*
 * Base for banner ad implementations: subclasses supply the view, loading and refresh interval,
 * and may override showAd, whose default does nothing.
 */
package com.vivo.mobilead.banner;

import android.content.Context;
import android.view.View;

import com.vivo.mobilead.BaseAdWrap;
import com.vivo.mobilead.listener.IAdListener;

public abstract class AbstractBannerAd extends BaseAdWrap {

    public AbstractBannerAd(Context context, String positionId, IAdListener adListener) {
        super(context, positionId, adListener);
    }

    /**
     * 设置广告刷新间隔时间
     *
     * @param refreshInterval 刷新间隔
     */
    public abstract void setRefreshInterval(int refreshInterval);

    public abstract View getAdView();

    protected void showAd() {
    }

    protected abstract void loadAd();

    /**
     * 广告填充成功，主动调用广告填充结果
     */
    protected void notifyAdReadyAndMarkStartTime() {
        // The start time is marked only when a listener exists, and it is set before onAdReady is
        // called, so it is in place by the time the app hears the ad is ready.
        if (adListener != null) {
            markStartTime(System.currentTimeMillis());
            adListener.onAdReady();
        }
    }
}
