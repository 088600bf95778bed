package com.vivo.ad.mobilead;

import android.content.Context;
import android.view.View;

import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.BaseAdParams;
import com.vivo.mobilead.listener.AdClickInfo;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.unified.UnLockListener;
import com.vivo.mobilead.util.AdReporter;
import com.vivo.mobilead.util.AdTypeChecker;
import com.vivo.mobilead.util.JumpUtils;

/**
 * Base of a format that shows one loaded ad itself (the interstitial): the request goes out as
 * AdBase sends it, and the format's event listener hears the receive, the failure, the exposure,
 * the click and the close.
 */
public abstract class BaseAdImpl extends AdBase {

    /**
     * The listener of a format that tells its host each step itself (received, no ad, exposure,
     * click, closed), as the interstitial does.
     */
    protected com.vivo.ad.mobilead.AdEventListener eventListener;
    /**
     * True when the item came from the multi-source format's request, not from one of this
     * format's own: its request is not reported again.
     */
    protected boolean preloaded = false;
    /**
     * When the ad was shown; the close reports the time since.
     */
    protected long startTime;

    public BaseAdImpl(Context context, BaseAdParams adParams, com.vivo.ad.mobilead.AdEventListener eventListener) {
        super(context, adParams == null ? null : adParams.getPositionId(), adParams);
        this.eventListener = eventListener;
    }

    /**
     * Sends this format's request (render style 1); the answer comes to onAdLoaded / onAdFailed.
     */
    protected void performAdClick() {
        requestAd(1);
    }

    /**
     * The load has ended with an item ready to show: the listener hears it was received.
     */
    protected void finishLoading() {
        if (eventListener != null) {
            eventListener.onADReceive();
        }
    }

    /**
     * The load has ended without an ad: the listener hears why.
     */
    public void notifyNoAd(AdError error) {
        if (eventListener != null && error != null) {
            eventListener.onNoAD(error);
        }
    }

    /**
     * An error found after the load (a refused bid price) goes to the listener as no ad.
     */
    public void onVivoAdError(VivoAdError error) {
        if (error != null) {
            notifyNoAd(new AdError(error.getErrorCode(), error.getErrorMsg(), null, null));
        }
    }

    /**
     * The ad was shown at the given place: the show is reported once per item and the start time
     * of its display set.
     */
    protected void reportDialogAction(AdItem2 item, int clickArea, int x, int y, int touchEventType, boolean preloaded) {
        startTime = System.currentTimeMillis();
        if (item == null || item.getExposureState().isExposed()) {
            return;
        }
        item.getExposureState().setExposed(true);
        AdReporter.reportExposure(item, adParams, x, y, x, y, null);
    }

    /**
     * The listener hears the ad was opened and shown.
     */
    protected void notifyDialogAction() {
        if (eventListener != null) {
            eventListener.onADOpened();
            eventListener.onADExposure();
        }
    }

    /**
     * The listener hears the ad was closed.
     */
    protected void notifyDismissed() {
        if (eventListener != null) {
            eventListener.onADClosed();
        }
    }

    /**
     * A click of the ad: with an unlock action it counts only once the action unlocks.
     */
    protected void handleClick(final AdItem2 item, final int clickArea, final int clickX, final int clickY,
                               final int keyWord, final double backPlayTime, final double duration,
                               final boolean isDeeplink, final View view, final AdEventModel.ClickType clickType) {
        if (actionUnLock == null) {
            dismissOnAction(item, clickArea, clickX, clickY, keyWord, backPlayTime, duration, isDeeplink, view, clickType);
            return;
        }
        actionUnLock.doAciton(new UnLockListener() {
            @Override
            public void unLock(boolean unLock) {
                if (unLock) {
                    dismissOnAction(item, clickArea, clickX, clickY, keyWord, backPlayTime, duration, isDeeplink, view,
                            clickType);
                }
            }
        });
    }

    /**
     * Does a click's action (deep link, store, download or web page), reports it and tells the
     * listener; the interstitial then closes its dialog.
     */
    protected void dismissOnAction(AdItem2 item, int clickArea, int clickX, int clickY, int keyWord,
                                   double backPlayTime, double duration, boolean isInteractedWithAd,
                                   View interactiveView, AdEventModel.ClickType clickType) {
        if (item == null || context == null) {
            return;
        }
        String extraParams = adParams == null ? "" : adParams.getExtraParamsJSON();
        int scene = adParams == null ? 0 : adParams.getScene();
        boolean isTargetAd = AdTypeChecker.isTargetAd(isInteractedWithAd, item);
        int result = JumpUtils.handleClickWithInterceptor(context, item, extraParams, scene, isTargetAd, null);
        AdReporter.reportClickEvent(isTargetAd, item, extraParams, clickArea, result, scene, clickX, clickY, clickX, clickY, null);
        if (eventListener != null) {
            eventListener.onADClicked(item.needClickInfo() ? new AdClickInfo(isInteractedWithAd ? 2 : 1) : null);
        }
    }

    public void setUnlockAction(ActionUnLock actionUnLock) {
        setActionUnlock(actionUnLock);
    }
}
