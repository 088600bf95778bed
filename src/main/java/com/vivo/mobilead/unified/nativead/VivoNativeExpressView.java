package com.vivo.mobilead.unified.nativead;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vivo.ad.mobilead.BaseAdView;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppDownloadStateMonitor;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.unified.base.UnifiedReleasable;
import com.vivo.mobilead.unified.base.callback.MediaListener;

/**
 * The view a native express ad hands to the host: it holds the rendered template and answers for
 * the ad it shows, its price for bidding, the app it promotes and that app's download status.
 */
public class VivoNativeExpressView extends FrameLayout {
    private BaseAdView adView;

    public VivoNativeExpressView(Context context, BaseAdView adView, MediaListener mediaListener) {
        super(context);
        this.adView = adView;
        if (adView != null) {
            adView.setMediaListener(mediaListener);
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
            addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private AdItem2 getAdItem() {
        return adView == null ? null : adView.getAdItem();
    }

    private UnifiedReleasable getBiddingImpl() {
        return adView == null ? null : adView.getBiddingImpl();
    }

    /**
     * The ad's price for the host's bidding, -1 when the ad takes no bid.
     */
    public int getPrice() {
        UnifiedReleasable bidding = getBiddingImpl();
        return bidding == null ? -1 : bidding.getPrice();
    }

    public String getPriceLevel() {
        UnifiedReleasable bidding = getBiddingImpl();
        return bidding == null ? null : bidding.getPriceLevel();
    }

    public void sendWinNotification(int price) {
        UnifiedReleasable bidding = getBiddingImpl();
        if (bidding != null) {
            bidding.sendWinNotification(price);
        }
    }

    public void sendLossNotification(int reason, int winPrice) {
        UnifiedReleasable bidding = getBiddingImpl();
        if (bidding != null) {
            bidding.sendLossNotification(reason, winPrice);
        }
    }

    /**
     * The app the ad promotes, null for an ad that promotes none.
     */
    public AppInfo getAppInfo() {
        return AppInfo.from(getAdItem());
    }

    /**
     * Tells the listener of the download and install of the ad's app.
     */
    public void setDownloadListener(AppDownloadListener listener) {
        AdItem2 adItem = getAdItem();
        if (adItem == null || listener == null) {
            return;
        }
        AppDownloadStateMonitor.getInstance().addListener(adItem.getStatusCallbackId(), listener);
        AppDownloadStateMonitor.getInstance().registerStatusTracking(adItem);
    }

    /**
     * The host left the screen: the ad's video stops where it is.
     */
    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    public void destroy() {
        AdItem2 adItem = getAdItem();
        if (adItem != null) {
            AppDownloadStateMonitor.getInstance().unregisterListener(adItem.getStatusCallbackId());
        }
        removeAllViews();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        adView = null;
    }
}
