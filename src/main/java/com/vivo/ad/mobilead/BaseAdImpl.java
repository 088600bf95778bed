package com.vivo.ad.mobilead;

import android.content.Context;
import android.view.View;

import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.BaseAdParams;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.util.JumpUtils;
import com.vivo.mobilead.util.StringTruncator;

/**
 * Base of a format that shows one loaded ad itself (the interstitial): the request goes out as
 * AdBase sends it, the ad's material is downloaded before the ad counts as received, and the
 * format's event listener hears the receive, the failure, the click and the close. The bidding
 * host's listener, when one is set, is the format's callback for the load result.
 */
public abstract class BaseAdImpl extends AdBase {
    protected AdEventListener eventListener;
    protected com.vivo.mobilead.listener.AdEventListener callback;
    /** True while the ad was handed in (preloadAd) rather than requested. */
    protected boolean preloaded;
    /** When the ad was last shown, for the close report's exposure time. */
    protected long startTime;
    private int dialogClickArea;

    public BaseAdImpl(Context context, BaseAdParams adParams, AdEventListener eventListener) {
        super(context, adParams == null ? null : adParams.getPositionId(), adParams);
        this.eventListener = eventListener;
    }

    @Override
    public void setListener(com.vivo.mobilead.listener.AdEventListener listener) {
        super.setListener(listener);
        this.callback = listener;
    }

    public void setUnlockAction(ActionUnLock actionUnLock) {
        setActionUnlock(actionUnLock);
    }

    /**
     * Sends the request; the answer comes to onAdLoaded or onAdFailed.
     */
    protected void performAdClick() {
        preloaded = false;
        requestAd(1);
    }

    /**
     * Stamps the request's ids on a loaded ad.
     */
    protected void processAd(AdItem2 item) {
        prepareAdItem(item);
    }

    /**
     * The ad and its material are ready: the listener hears that an ad was received.
     */
    protected void finishLoading() {
        if (eventListener != null) {
            eventListener.onADReceive();
        }
    }

    protected void reportError(AdError error) {
        if (eventListener != null) {
            eventListener.onNoAD(error);
        }
    }

    public void onVivoAdError(VivoAdError error) {
        if (error != null) {
            reportError(new AdError(error.getErrorCode(), error.getErrorMsg(), null, null));
        }
    }

    protected void reportLoadFailed(AdError error, int reqType, boolean cached) {
        reportLoadError(error, reqType, cached);
    }

    protected String truncate(String text, int maxLength) {
        return StringTruncator.truncate(text, maxLength);
    }

    /**
     * A click on the shown ad: the ad's action runs (store, deep link, page), the listener hears
     * the click, and the format takes the ad off screen.
     */
    protected void handleClick(AdItem2 item, int clickArea, int clickX, int clickY, int keyWord,
            double backPlayTime, double duration, boolean isRealClick, View view, AdEventModel.ClickType clickType) {
        if (item == null) {
            return;
        }
        JumpUtils.handleClick(context, item, positionId, 0, false);
        if (eventListener != null) {
            eventListener.onADClicked(new ClickInfo(clickArea));
        }
        dismissOnAction(item, clickArea, clickX, clickY, keyWord, backPlayTime, duration, isRealClick, view, clickType);
    }

    /**
     * After an ad's action: the click is reported.
     */
    protected void dismissOnAction(AdItem2 item, int clickArea, int clickX, int clickY, int keyWord,
            double backPlayTime, double duration, boolean isInteractedWithAd, View interactiveView,
            AdEventModel.ClickType clickType) {
        reportAdEvent(item, AdEventModel.ActionType.CLICK, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * A slide or shake on the shown ad's dialog, reported as a click on the area it hit.
     */
    protected void reportDialogAction(AdItem2 item, int clickArea, int upX, int upY, int touchEventType,
            boolean preloaded) {
        if (item == null) {
            return;
        }
        item.setClickArea(clickArea);
        dialogClickArea = clickArea;
        reportAdEvent(item, AdEventModel.ActionType.CLICK, String.valueOf(System.currentTimeMillis()));
    }

    protected void notifyDialogAction() {
        if (eventListener != null) {
            eventListener.onADClicked(new ClickInfo(dialogClickArea));
        }
    }

    protected void notifyDismissed() {
        if (eventListener != null) {
            eventListener.onADClosed();
        }
    }
}
