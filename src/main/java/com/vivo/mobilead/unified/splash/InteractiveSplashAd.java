/*
 * Wraps a loaded splash ad in an interactive view and drives its lifecycle. createSplashView
 * builds the view and wires the click, skip and countdown handlers; attaching the view to a window
 * reports exposure and starts a one-second countdown; touch, slide and shake input all go through
 * handleClick into performClick. These handlers share the countdown, the show time and the stopped
 * and destroyed flags, and each session's outcome is reported as a countdown action with code 1
 * for skip, 2 for time over and 3 for click. Detaching the view calls release, which marks the
 * object destroyed so later onAdsLoaded calls and queued ticks do nothing.
 */
package com.vivo.mobilead.unified.splash;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.vivo.ad.fiveelement.AdClickLayout;
import com.vivo.ad.mobilead.AdClickHelper;
import com.vivo.ad.mobilead.AdClickRules;
import com.vivo.ad.mobilead.AdDownloadManager;
import com.vivo.ad.mobilead.AdRequestTasks;
import com.vivo.ad.mobilead.AdTouchListener;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdMaterial;
import com.vivo.ad.model.ShakeReportData;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.appstatus.AppDownloadStateManager;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.listener.AdClickInfo;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.AdPriceInfo;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.unified.UnLockListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.AdActionUtils;
import com.vivo.mobilead.util.AdClickComplianceUtil;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.AdTypeChecker;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.AdValidator;
import com.vivo.mobilead.util.JumpUtils;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.util.VOpenLog;

import java.util.List;

/**
 * 开屏互动的包装类
 */
public class InteractiveSplashAd extends AbstractSplashAd implements AdTouchListener{

    /**
     * Built by createSplashView and the only view this ad drives; the handlers post the countdown
     * to it and switch its interactivity.
     */
    private AdClickRules splashView;
    private AdClickHelper adHelper;
    /**
     * Seconds left to show: 3 until onAdsLoaded takes the ad's own value, lowered by one on each
     * countdownTask tick and forced to 0 by stopCountdown.
     */
    private int countdownSeconds = 3;
    /**
     * Time the view was attached; each countdown report sends the time elapsed since then.
     */
    private long showTimeMillis = 0;
    /**
     * Set once the user skips or clicks, so ticks that are already queued return without acting.
     */
    private boolean stopped = false;
    /**
     * Set by release; this class and the subclass check it to ignore load callbacks and countdown
     * ticks after teardown.
     */
    protected boolean destroyed = false;

    public InteractiveSplashAd(Context context, AdParams adParams, UnifiedVivoSplashListener listener) {
        super(context, adParams, listener);
    }

    /**
     * Ends the countdown for good: the flag makes any already posted countdownTask return early,
     * and the view is set to show 0.
     */
    private void stopCountdown() {
        stopped = true;
        countdownSeconds = 0;
        splashView.setCountdown(countdownSeconds);
    }

    /**
     * Returns null when there is no ad or no context, which showAd treats as "no ad".
     */
    protected View createSplashView(AdItem2 adItem) {
        if (adItem == null || context == null) {
            return null;
        }
        AdMaterial material = adItem.getMaterial();


        // Template type 20 uses the ad's deep-link URL; other types use the first material URL,
        // and an ad with no material or an empty URL list keeps the empty string.
        String url = "";
        if (adItem.getTemplateType() == 20) {
            url = AdActionUtils.getDeepLinkUrl(adItem);
        } else {
            if (material != null) {
                List<String> urls = material.getUrls();
                url = urls.isEmpty() ? "" : urls.get(0);
            }
        }

        ImageLoadResult webImageInfo = AdUtils2.createMaterialInfo(url);
        // The view receives the ad count and all three handlers defined below, so it is the view
        // that runs the click, skip and countdown callbacks.
        splashView = new AdClickRules(context, adParams, adItem.getAdCount(), clickListener, skipClickListener, countdownTask);
        // Registers this object for the slide and shake gestures, which arrive in onWidgetAction
        // and onShake.
        splashView.setSplashInteractionListener(this);
        // Exposure reporting and the countdown start only when the view reaches a window, not when
        // it is built.
        splashView.addOnAttachStateChangeListener(attachListener);
        splashView.bindAd(adItem, webImageInfo);
        return splashView;
    }

    @Override
    public int getAppDownloadState(){
        return  AppDownloadStateManager.getInstance().getAppDownloadState(getAppInfo());
    }

    @Override
    public AppInfo getAppInfo(){
        AdItem2 adItem1 = adItem;
        // Only an app-download ad with download info gives app info; any other ad, or no ad at
        // all, gives null.
        if (adItem1 == null || !adItem1.isDownloadable() || adItem1.getDownloadInfo() == null || !adItem1.isAppDownload()) {
            return null;
        }
        return AppInfo.from(adItem1);
    }

    @Override
    public void onAdsLoaded(List<AdItem2> ads) {
        // A released wrapper drops late load results instead of touching a torn-down view.
        if (destroyed) {
            VOpenLog.e("UnifiedVivoSplashAdWrap", "destroyed splash are not allowed to be used, 1");
            return;
        }
        // The parent chain picks the ad and runs onLoaded or onError before the countdown below is
        // chosen.
        super.onAdsLoaded(ads);
        AdItem2 ad = adItem;
        if (ad != null) {
            int countdownTime = ad.getCountdownSeconds();
            // A value above zero from the ad wins, otherwise 3 is used: 5 gives a five-second
            // countdown, while 0 or -1 gives 3.
            if (countdownTime > 0) {
                countdownSeconds = countdownTime;
            } else {
                countdownSeconds = 3;
            }
            ad.setLoadTime(System.currentTimeMillis());
        }

        // The mark logo is added only when the ad names one; both outcomes are only logged, so a
        // failed logo does not fail the load.
        if (ad != null && !TextUtils.isEmpty(adItem.getMarkLogoUrl())) {
            AdMarkLogoInserter.insertMarkLogo(adItem, adItem.getMarkLogoUrl(), 800, new AdRequestTasks.SimpleAdCallback() {
                @Override
                public void onError(AdError error) {
                    Logger.warn("UnifiedVivoSplashAdWrap", "splash ad download ad mark logo failed");
                }

                @Override
                public void onSuccess() {
                    Logger.warn("UnifiedVivoSplashAdWrap", "splash ad download ad mark logo success");
                }
            });
        }
    }

    private View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {

        @Override
        public void onViewAttachedToWindow(View v) {
            // Exposure is reported on every attach, but the SHOW action only on the first, as
            // tracked by the ad's exposure state.
            if (adItem != null) {
                AdReportUtil.reportExposure(adItem, adParams,
                        -999, -999, -999, -999, true, -999, null);
                if (!adItem.getExposureState().isExposed()) {
                    int[] loc = AdMarkLogoInserter.getLocation(v);
                    AdReportUtil.reportAction(adItem, AdEventModel.ActionType.SHOW, loc[0], loc[1], loc[2], loc[3]);
                    adItem.getExposureState().setExposed(true);
                }
            }
            if (adListener != null) {
                AdPriceInfo adPriceInfo = new AdPriceInfo();
                if (adItem != null) {
                    // Code 1 with the price is sent only when both the price mode and the price
                    // are positive; otherwise code 0 carries the raw price and a message. With no
                    // ad, the listener gets an empty AdPriceInfo.
                    if (adItem.getPriceMode() > 0 && adItem.getPrice() > 0) {
                        adPriceInfo.code = 1;
                        adPriceInfo.price = adItem.getPrice();
                    } else {
                        adPriceInfo.code = 0;
                        adPriceInfo.price = adItem.getPrice();
                        adPriceInfo.errorMsg = "未设置价格模式，请联系运营设置";
                    }

                }
                adListener.onAdShow(adPriceInfo);
            }
            // Marks the start of display, which the countdown reports measure from.
            showTimeMillis = System.currentTimeMillis();
            // The first post runs the task at once, so a 3-second countdown shows 3, 2, 1 and then
            // 0 one second apart, and time over fires about three seconds after attach.
            if (countdownSeconds > 0) {
                splashView.setCountdown(countdownSeconds);
                splashView.post(countdownTask);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Removing the view from its window tears the whole ad down.
            release();
        }
    };

    private WidgetClickListener clickListener = new WidgetClickListener() {
        @Override
        public void onWidgetClick(View view, int lastX, int lastY, int rawLastX, int rawLastY, boolean auto, AdEventModel.ClickType clickType) {
            // Touch clicks arrive with no sensor data and leave the view interactive after the
            // click.
            handleClick(view, true, lastX, lastY, rawLastX, rawLastY, 0, 0, auto, clickType);
        }
    };
    private View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Skip tells the app first, then ends the countdown and reports code 1 with the
            // elapsed display time.
            if (adListener != null) {
                adListener.onAdSkip();
            }
            stopCountdown();
            AdReportUtil.reportCountdownAction(adItem, adParams, System.currentTimeMillis() - showTimeMillis, 1);
            if (splashView != null) {
                splashView.setInteractive(false);
            }
        }
    };
    private Runnable countdownTask = new SafeRunnable() {
        @Override
        public void safelyRun() {
            // Skip, click and release all end the loop here, including ticks that were already
            // queued.
            if (stopped || destroyed) {
                return;
            }
            splashView.setCountdown(countdownSeconds);
            // Each tick shows the current value, lowers it by one and reposts itself one second
            // later. The tick that shows 0 instead fires time over, reports code 2 and turns
            // interaction off.
            if (countdownSeconds > 0) {
                countdownSeconds--;
                splashView.postDelayed(this, 1000);
            } else {
                if (adListener != null) {
                    adListener.onAdTimeOver();
                }
                AdReportUtil.reportCountdownAction(adItem, adParams, System.currentTimeMillis() - showTimeMillis, 2);
                if (splashView != null) {
                    splashView.setInteractive(false);
                }
            }
        }
    };

    protected void handleClick(final View adView, final boolean willInteractive, final int lastX, final int lastY, final int rawLastX, final int rawLastY, final double sensorAngle, final double sensorSpeed, boolean auto, final AdEventModel.ClickType clickType) {
        // A non-automatic click is dropped when the compliance check rejects it; slides and shakes
        // come in as automatic and skip this check.
        if (adItem != null && !auto && ! AdClickComplianceUtil.checkBit8(adItem)) {
            return;
        }
        // With an unlock step set, the countdown is paused while the user unlocks, so the ad does
        // not time out during the action.
        if (actionUnLock != null) {
            if (splashView != null) {
                splashView.removeCallbacks(countdownTask);
            }
            actionUnLock.doAciton(new UnLockListener() {
                @Override
                public void unLock(boolean unlock) {
                    // A successful unlock completes the click, and performClick then ends the
                    // countdown. A failed unlock resumes the countdown one second later and
                    // reports the failure.
                    if (unlock) {
                        performClick(adView, willInteractive, lastX, lastY, rawLastX, rawLastY, sensorAngle, sensorSpeed, auto, clickType);
                    } else {
                        if (splashView != null) {
                            splashView.postDelayed(countdownTask, 1000);
                        }

                        String reason = adParams == null ? "" : adParams.getExtraParamsJSON();
                        boolean isTarget = AdTypeChecker.isTargetAd(auto, adItem);
                        AdReportUtil.reportUnlockFailure(context, adItem, reason, isTarget);
                    }
                }
            });
        } else {
            performClick(adView, willInteractive, lastX, lastY, rawLastX, rawLastY, sensorAngle, sensorSpeed, auto, clickType);
        }
    }

    /**
     * JumpUtils.handleClick acts on the ad and returns the deeplink state that goes into the click
     * report. After that the countdown ends with code 3, the app is notified and the view's
     * interactivity is set.
     */
    protected void performClick(View adView, boolean willInteractive, int lastX, int lastY,
                                int rawLastX, int rawLastY, double sensorAngle, double sensorSpeed, boolean auto, AdEventModel.ClickType clickType) {
        if (adItem != null && context != null) {
            // Created once per wrapper and bound to the download manager on every click.
            if (adHelper == null) {
                adHelper = new AdClickHelper(context, adItem);
            }
            AdDownloadManager.bindHelper(adItem, adHelper);
            // The source is 2 for slide, shake or other automatic clicks and 1 for touch.
            int from = auto ? 2 : 1;
            boolean isTarget = AdTypeChecker.isTargetAd(auto, adItem);
            int deeplinkState = JumpUtils.handleClick(context, adItem, adParams.getExtraParamsJSON(), adParams.getScene(), isTarget);
            // Only a valid ad reports whether the clicked view was an AdClickLayout; for any other
            // ad that flag is false.
            if (AdValidator.isValidAd(adItem)) {
                AdReportUtil.reportClick(isTarget, adItem, adParams.getExtraParamsJSON(), from, deeplinkState, adParams.getScene(), lastX, lastY, rawLastX, rawLastY, true, adView instanceof AdClickLayout, null);
            } else {
                AdReportUtil.reportClick(isTarget, adItem, adParams.getExtraParamsJSON(), from, deeplinkState, adParams.getScene(), lastX, lastY, rawLastX, rawLastY, true, false, null);
            }
            // Shake angle and speed are 0 for touch and slide clicks.
            ShakeReportData shakeData = new ShakeReportData(adItem.getShakeConfig());
            shakeData.setSensorAngle(sensorAngle);
            shakeData.setSensorSpeed(sensorSpeed);
            AdReportUtil.reportClickAction(adItem, AdEventModel.ActionType.CLICK, lastX, lastY, rawLastX, rawLastY, -999, -999, -999, -999, shakeData, clickType, "");
        }
        // This runs even when there is no ad, so any click ends the countdown and notifies the
        // app.
        stopCountdown();
        AdReportUtil.reportCountdownAction(adItem, adParams, System.currentTimeMillis() - showTimeMillis, 3);
        if (adListener != null) {
            // Click info is sent only when the ad carries it, using the same 2/1 source code;
            // otherwise the listener gets null.
            AdClickInfo adClickInfo = adItem != null && adItem.hasClickInfo() ? new AdClickInfo(auto ? 2 : 1) : null;
            adListener.onAdClicked(adClickInfo);
        }
        if (splashView != null) {
            // Touch clicks keep the view interactive; slides and shakes pass false.
            splashView.setInteractive(willInteractive);
        }
    }

    @Override
    public void release() {
        super.release();
        if (splashView != null) {
            splashView.removeOnAttachStateChangeListener(attachListener);
            splashView.release();
        }
        AdDownloadManager.unregister(adItem);
        // Clearing the listener stops all later app callbacks, and the destroyed flag stops queued
        // ticks and load callbacks.
        adListener = null;
        destroyed = true;
    }

    @Override
    public void onWidgetAction(int slideDirection, double slideDistance, View view, int lastX, int lastY, int rawLastX, int rawLastY) {
        // A slide counts as an automatic click with no view and no sensor data.
        handleClick(null, false, lastX, lastY, rawLastX, rawLastY, 0, 0, true, AdEventModel.ClickType.SLIDE);
    }

    @Override
    public void onShake(double sensorAngle, double sensorSpeed) {
        // A shake has no touch point, so its coordinates are passed as -999 and the sensor
        // readings go into the shake report.
        handleClick(null,false, -999, -999, -999, -999, sensorAngle, sensorSpeed, true, AdEventModel.ClickType.SHAKE);
    }
}
