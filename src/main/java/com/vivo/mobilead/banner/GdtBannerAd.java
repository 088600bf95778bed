/*
 * Banner ad backed by a third-party SDK's UnifiedBannerView, shown inside a RelativeLayout
 * container that this object owns. loadAd creates and loads the view from an Activity context, and
 * the SDK then calls back onADReceive or onNoAD, each turned into a NativeAdParams2 result for
 * dispatchEvent. showAd adds the view to the container on the main thread, exposure and click
 * callbacks are forwarded and reported, and closing or release destroys the view.
 */
package com.vivo.mobilead.banner;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.vivo.ad.mobilead.AdConstants;
import com.vivo.ad.mobilead.ErrorCodeMapper;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.NativeAdParams2;

public class GdtBannerAd extends AbstractBannerAd implements UnifiedBannerADListener {

    private UnifiedBannerView bannerView;
    private RelativeLayout container;
    private BannerAdParams params;
    /**
     * Defaults to 45 seconds unless the params give a positive interval.
     */
    private int refreshInterval = 45;

    public GdtBannerAd(Context context, BannerAdParams params, IAdListener adListener) {
        super(context, params.getPositionId(), adListener);
        this.params = params;
        if (params.getRefreshIntervalSeconds() > 0) {
            refreshInterval = params.getRefreshIntervalSeconds();
        }
        // The container is created here and never reassigned, so getAdView returns it even before
        // an ad loads.
        container = new RelativeLayout(context);
    }

    @Override
    public View getAdView() {
        return container;
    }

    @Override
    protected void showAd() {
        super.showAd();
        TaskExecutor.runOnMainThread(new SafeRunnable() {
            @Override
            public void safelyRun() {
                try {
                    // After release nulls bannerView, this does nothing, so a late show cannot
                    // reattach a destroyed view.
                    if (container != null && bannerView != null && context != null) {
                        notifyAdReadyAndMarkStartTime();
                        float mtdW = context.getResources().getDisplayMetrics().widthPixels;
                        float mtdH = context.getResources().getDisplayMetrics().heightPixels;
                        // The banner is sized from the screen's shorter side at a 108:17 aspect,
                        // in either orientation. For example, a 1080x2340 screen gives 1080 wide
                        // by round(1080*17/108) = 170 high.
                        float entW = Math.min(mtdW, mtdH);
                        float entH = entW * 17f / 108;
                        container.addView(bannerView, new RelativeLayout.LayoutParams(Math.round(entW), Math.round(entH)));
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected void loadAd() {
        // UnifiedBannerView takes an Activity, so any other context fails at once with the same
        // result as a throwing constructor or load.
        if (context != null && context instanceof Activity) {
            try {
                bannerView = new UnifiedBannerView((Activity) context, adId, this);
                bannerView.setRefresh(refreshInterval);
                bannerView.loadAD();
            } catch (Exception e) {
                // The failure result carries its message in setToken and a fixed code in
                // setPosition, with setCached(false) marking that no ad is available.
                NativeAdParams2 result = new NativeAdParams2()
                        .setToken("广告SDK未初始化")
                        .setPosition(402127)
                        .setCached(false)
                        .setState(AdConstants.AdType.GDT);

                dispatchEvent(result);
            }
        } else {
            NativeAdParams2 result = new NativeAdParams2()
                    .setToken("广告SDK未初始化")
                    .setPosition(402127)
                    .setCached(false)
                    .setState(AdConstants.AdType.GDT);

            dispatchEvent(result);
        }
    }

    @Override
    public void setDownloadListener(AppDownloadListener downloadListener) {
    }

    @Override
    public void setRefreshInterval(int refreshInterval) {
        // Stored so a later loadAd uses it, and applied to a live view straight away.
        this.refreshInterval = refreshInterval;
        if (bannerView != null) {
            bannerView.setRefresh(refreshInterval);
        }
    }

    @Override
    public void onADReceive() {

        // setCached(true) with no token or code is the success result.
        NativeAdParams2 param = new NativeAdParams2()
                .setCached(true)
                .setState(AdConstants.AdType.GDT);
        dispatchEvent(param);
    }

    @Override
    public void onADExposure() {
        notifyAdShow();
        AdReportUtil.reportExposure("2", String.valueOf(AdConstants.AdType.GDT), sessionId, positionId, params.getExtraParamsJSON(), params.getScene(), requestId, params.getPositionId(), startTime, -999);
    }

    @Override
    public void onADClicked() {
        notifyAdClick(null);
        AdReportUtil.reportClick("2", String.valueOf(AdConstants.AdType.GDT), sessionId, positionId, params.getExtraParamsJSON(), params.getScene(), requestId, params.getPositionId(), -999);
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onADClosed() {
        // Closing also releases the ad, so the view is destroyed and removed from the container.
        notifyAdClosed();
        release();
    }

    @Override
    public void onNoAD(AdError error) {
        // The SDK's error code is translated by ErrorCodeMapper and passed in setPosition, with
        // the SDK's message in setToken.
        int pathCode = ErrorCodeMapper.mapErrorCode(error.getErrorCode());
        String pathMsg = error.getErrorMsg();

        NativeAdParams2 result = new NativeAdParams2()
                .setToken(pathMsg)
                .setPosition(pathCode)
                .setCached(false)
                .setState(AdConstants.AdType.GDT);

        dispatchEvent(result);
    }

    @Override
    public void release() {
        super.release();
        // Destroying the view and clearing the container run on the main thread, and any exception
        // inside is swallowed.
        TaskExecutor.runOnMainThread(new SafeRunnable() {
            @Override
            public void safelyRun() {
                try {
                    if (bannerView != null) {
                        bannerView.destroy();
                        bannerView = null;
                    }
                    if (container != null) {
                        container.removeAllViews();
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
