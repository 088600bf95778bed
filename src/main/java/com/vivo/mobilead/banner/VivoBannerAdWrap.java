/*
 * Banner implementation backed by the SDK's own BannerView, which is also the ad view this class
 * returns. Construction records the params' game version code and package name in RpkManager
 * before building the view. The view's exposure, click and close callbacks go to the base class
 * notifications. Most overrides delegate to the BannerView and become no-ops once release has
 * nulled it.
 */
package com.vivo.mobilead.banner;

import android.content.Context;
import android.view.View;

import com.vivo.ad.banner.BannerAdListener;
import com.vivo.ad.banner.BannerView;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.listener.AdEventListener;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.manager.RpkManager;
import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.util.Logger;

public class VivoBannerAdWrap extends AbstractBannerAd {

    private BannerView adBanner;
    /**
     * Set by showAd; if an ad arrives after that, onADReceive pauses the banner as well.
     */
    private boolean pendingShow = false;

    public VivoBannerAdWrap(Context context, final BannerAdParams params, IAdListener listener) {
        super(context, params.getPositionId(), listener);
        RpkManager.getInstance().setRpkGameVerCode(params.getRpkGameVerCode());
        RpkManager.getInstance().setRpkGamePkgName(params.getRpkGamePkgName());
        adBanner = new BannerView(context, params, new BannerAdListener() {
            @Override
            public void onADExposure() {
                Logger.debug("EVivoBannerAdWrap", "onAdExposure");
                notifyAdShow();
            }

            @Override
            public void onADClicked(ClickInfo clickInfo) {
                Logger.debug("EVivoBannerAdWrap", "onADClicked");
                notifyAdClick(clickInfo);
            }

            @Override
            public void onADClosed() {
                Logger.debug("EVivoBannerAdWrap", "onADClosed");
                notifyAdClosed();
            }

            @Override
            public void onNoAD(AdError error) {
            }

            @Override
            public void onADReceive() {
                // Pauses only once showAd has run; an ad that arrives before that is left alone.
                if (pendingShow && adBanner != null) {
                    adBanner.pause();
                }
            }
        });
    }

    @Override
    public View getAdView() {
        return adBanner;
    }

    @Override
    protected void loadAd() {
        if (adBanner != null) {
            adBanner.resume();
        }
    }

    @Override
    protected void showAd() {
        // Readiness is reported even when adBanner is already null; only the pause depends on the
        // view.
        notifyAdReadyAndMarkStartTime();
        if (adBanner != null) {
            pendingShow = true;
            adBanner.pause();
        }
    }

    /**
     * 设置广告刷新间隔时间
     *
     * @param refreshInterval 刷新间隔
     */
    @Override
    public void setRefreshInterval(int refreshInterval) {
        if (adBanner != null) {
            adBanner.setRefresh(refreshInterval);
        }
    }

    /**
     * 获取 API 返回数据模型 {@link AppInfo}
     *
     * @return {@link AppInfo}
     */
    @Override
    public AppInfo getAppInfo() {
        return adBanner == null ? null : adBanner.getAppInfo();
    }

    @Override
    public void setListener(AdEventListener eventListener) {
        if (adBanner != null) {
            adBanner.setExtendCallback(eventListener);
        }
    }

    @Override
    public void setRequestId(String mRequestId) {
        if (adBanner != null) {
            adBanner.setReqId(mRequestId);
        }
    }

    @Override
    public void setUnlockAction(ActionUnLock unlockAction) {
        // The base class keeps the action as well, and the view receives the same one.
        super.setUnlockAction(unlockAction);
        if (adBanner != null) {
            adBanner.setActionUnLock(unlockAction);
        }
    }

    /**
     * 获取当前 App 下载状态
     *
     * @return App 状态
     */
    @Override
    public int getSortIndex() {
        // Returns the view's app download state, or -1 once the view is gone.
        return adBanner == null ? -1 : adBanner.getAppDownloadState();
    }

    @Override
    public void setDownloadListener(AppDownloadListener downloadListener) {
        if (adBanner != null) {
            adBanner.setDownloadListener(downloadListener);
        }
    }

    @Override
    public void release() {
        super.release();
        if (adBanner != null) {
            adBanner.destroy();
            // With the view nulled, getAdView and getAppInfo return null afterward and
            // getSortIndex returns -1.
            adBanner = null;
        }
    }
}
