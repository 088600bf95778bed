/*
 * Wraps one VivoVideoAd for a preloaded rewarded video. createParams builds VideoAdParams from
 * adUnit, createAdInstance creates and loads the ad once, and show displays it. The ad's load,
 * play, click, reward and close callbacks change the shared integer state and are passed on to
 * rewardedVideoAdEvent, the show FeatureCallback and several reporters; most of them stop after
 * their reports once destroyed is set. Between onVideoStart and the end of a show,
 * lifecycleListener is registered on hapCallback, so a host resume can finish or re-show the ad
 * through tryResumeAd. Download callbacks are relayed as status strings, and the win and loss
 * notifications return any load error held in pendingError.
 */
package com.vivo.hybrid.ad.adapter.banner;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.ad.video.VideoAdListener;
import com.vivo.hybrid.ad.adapter.event.AdEvent;
import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.adapter.params.VideoAdParamsProvider;
import com.vivo.hybrid.ad.adapter.provider.AdDataProvider;
import com.vivo.hybrid.ad.adapter.provider.AdDataProviderImpl;
import com.vivo.hybrid.ad.adapter.util.AdDataUtils;
import com.vivo.hybrid.ad.adapter.util.AdReportHelper;
import com.vivo.hybrid.ad.adapter.util.RewardVideoAdActivityInfoManager;
import com.vivo.hybrid.ad.report2.AdErrorReporter;
import com.vivo.hybrid.ad.report2.AdEventReporter;
import com.vivo.hybrid.ad.report2.AdModeReporter;
import com.vivo.hybrid.ad.rewarded.RewardedVideoAdDataProviderImpl;
import com.vivo.hybrid.ad.rewarded.RewardedVideoAdProvider;
import com.vivo.hybrid.log.Logger;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.video.VideoAdParams;
import com.vivo.mobilead.video.VivoVideoAd;

import org.brivirel.bridge.SimpleHostLifecycleListener;
import org.brivirel.bridge.HostLifecycleRegistry;
import org.brivirel.bridge.Response;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.runtime.ProviderManager;

/**
 * Presenter for a preloaded rewarded video ad. It owns one VivoVideoAd, forwards its callbacks to
 * rewardedVideoAdEvent and to the reports, and relays app download status. State 7 is set while showing, 8 after
 * completion, 4 on close, 10 on a video error, and 5 or 9 when a resume ends the show.
 */
public class RewardedVideoAdPrePresenter extends BaseAdPresenter<VideoAdParamsProvider> implements VideoAdListener, AppDownloadListener {

    private static final String TAG = "RewardedVideoAdPrePresenter";

    /**
     * Position id taken from the builder at construction; only read back through getAdSource.
     */
    private String adSource;
    private VivoVideoAd videoAd;
    private AdEvent.InterstitialAdEvent rewardedVideoAdEvent;
    private String adId;
    /**
     * Kept from the last load whose ad price was nonzero, so it stays 0 until such a load arrives;
     * priceLevel likewise stays null until a non-empty level arrives.
     */
    private int price;
    private String priceLevel;
    /**
     * Null when adUnit is null or the provider builds nothing; createAdInstance then does nothing.
     */
    private VideoAdParams videoAdParams;
    /**
     * Show callback stored by show. It gets success in onVideoStart or failure on a video error,
     * and is cleared after an error or by destroy.
     */
    private FeatureCallback callback;
    /**
     * True once onRewardVerify has sent onAdClose(true) for the current show; show and destroy
     * reset it to false.
     */
    private boolean rewarded;

    // Held back and returned by the next win or loss notification
    private VivoAdError pendingError;

    /**
     * adId is stored as given and used as the identifier in the events and reports below.
     */
    public RewardedVideoAdPrePresenter(Activity activity, AdParamsProvider.Builder builder, Object event, String adId) {
        super(activity, builder, event);
        adSource = builder.getPosId();
        this.adId = adId;
    }

    /**
     * Only an AdEvent.InterstitialAdEvent is kept; any other object is logged and leaves the
     * previous event in place.
     */
    @Override
    protected void setEvent(Object event) {
        if (event instanceof AdEvent.InterstitialAdEvent) {
            rewardedVideoAdEvent = (AdEvent.InterstitialAdEvent) event;
        } else {
            Logger.info(TAG, "iEvent is not instanceof IAdEvent.IRewardedVideoAdPreloadModeEvent");
        }
    }

    /**
     * Public twin of setEvent with the same type check, so the receiver of later callbacks can be
     * replaced from outside.
     */
    public void setShowEvent(Object event) {
        if (event instanceof AdEvent.InterstitialAdEvent) {
            rewardedVideoAdEvent = (AdEvent.InterstitialAdEvent) event;
        } else {
            Logger.info(TAG, "iEvent is not instanceof IAdEvent.IRewardedVideoAdPreloadModeEvent");
        }
    }

    /**
     * Must be called before onVideoStart for registerLifecycle to attach lifecycleListener; with a
     * null registry, registering and unregistering are skipped.
     */
    public void setLifecycle(HostLifecycleRegistry event) {
        this.hapCallback = event;
    }

    @Override
    protected void createParams() {
        if (adUnit != null) {
            videoAdParams = new VideoAdParamsProvider(adUnit).buildParams();
        }
        if (null == videoAdParams) {
            Logger.info(TAG, "createAdInstance: mVideoAdParams is null");
        }
    }

    /**
     * The videoAd check makes repeated calls no-ops, so one presenter loads at most one ad.
     * markLoadStart runs before loadAd, so the load start is marked before any load callback can
     * arrive.
     */
    @Override
    protected void createAdInstance() {
        if (videoAdParams == null) {
            Logger.info(TAG, "createAdInstance: mVideoAdParams is null");
            return;
        }

        if (videoAd != null) {
            return;
        }
        // Passing this as the listener routes every VideoAdListener callback of the ad to the
        // methods below.
        videoAd = new VivoVideoAd(activity, videoAdParams, this);
        markLoadStart();
        videoAd.loadAd();

        AdErrorReporter.reportAdFailure(adUnit, "3", true);
    }

    /**
     * The callback is not told of success here; that happens in onVideoStart. When destroyed, or
     * when activity is null, the callback gets neither success nor failure, only a report.
     */
    public void show(FeatureCallback callback) {
        if (destroyed) {
            AdEventReporter.reportEventWithExtra(adUnit, "presenter show: ad is destroyed", "3", adId);
            return;
        }
        if (videoAd == null) {
            // Code 1106 goes both to the callback and to rewardedVideoAdEvent.onFailed through
            // reportError.
            reportError(callback, 1106, "rewardedVideoAd has not been initialized");
            Logger.info(TAG, "show: mVivoVideoAd == null");
            AdEventReporter.reportEventWithExtra(adUnit, "presenter show: mVivoVideoAd == null", "3", adId);
            return;
        }
        this.callback = callback;
        if (activity != null) {
            // State 7 is set before showAd, so destroy and tryResumeAd already treat the ad as
            // showing. rewarded is cleared so a reward from an earlier show cannot suppress this
            // show's no-reward close.
            setState(7);
            rewarded = false;
            videoAd.showAd(activity);
            AdEventReporter.reportFlaggedEvent(adUnit, "3", adId);
            markShowStart();
        } else {
            AdEventReporter.reportEventWithExtra(adUnit, "presenter show: mActivity == null", "3", adId);
        }
    }

    @Override
    protected String getAdTypeCode() {
        return "3";
    }

    /**
     * Returns -1 when no ad instance exists, before createAdInstance or after destroy's UI-thread
     * step has run.
     */
    public int getDownloadState() {
        if (videoAd != null) {
            return videoAd.getAppDownloadState();
        }
        return -1;
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        // Destroying during a show (state 7) sets the rewarded provider's ad count limit to 0, but
        // only when the registered provider is a RewardedVideoAdDataProviderImpl.
        if (state == 7) {
            RewardedVideoAdProvider rewardedProvider = (RewardedVideoAdProvider) ProviderManager.getDefault().getProvider("RewardedVideoAdDataProvider");
            if (rewardedProvider != null && rewardedProvider instanceof RewardedVideoAdDataProviderImpl) {
                ((RewardedVideoAdDataProviderImpl) rewardedProvider).setAdCountLimit(0);
            }
        }
        // Set at once, so callbacks that arrive before the Runnable passed to
        // ThreadUtils2.runOnUiThread runs already return early.
        destroyed = true;
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "destroyAd");
                activity = null;
                callback = null;
                videoAd = null;
                unregisterLifecycle();
                hapCallback = null;
                rewarded = false;
                // Clearing the manager's listener stops a listener set by tryResumeAd from calling
                // back into this presenter.
                RewardVideoAdActivityInfoManager.getInstance().setLifecycleListener(null);
            }
        });

    }

    public void clearEvent() {
        rewardedVideoAdEvent = null;
    }

    /**
     * Fails the given callback and also reports the code and message to rewardedVideoAdEvent when
     * one is set.
     */
    private void reportError(FeatureCallback callback, int adCode, String adError) {
        invokeError(callback);
        if (rewardedVideoAdEvent != null) {
            rewardedVideoAdEvent.onFailed(adCode, adError);
        }
    }

    /**
     * reportLoadFailure runs before the destroyed check, so it is sent with the ad's price and
     * level even after destroy. The event then receives the kept price and level: for example, a
     * load reporting price 0 after an earlier 150 still passes 150.
     */
    @Override
    public void onAdLoad() {
        if (null != videoAd) {
            reportLoadFailure("3", adId, videoAd.getPrice(), videoAd.getPriceLevel());
        }
        if (destroyed) {
            return;
        }
        if (rewardedVideoAdEvent != null) {
            if (videoAd != null) {
                if (videoAd.getPrice() != 0) {
                    price = videoAd.getPrice();
                }
                if (!TextUtils.isEmpty(videoAd.getPriceLevel())) {
                    priceLevel = videoAd.getPriceLevel();
                }
                rewardedVideoAdEvent.onFailed(price, priceLevel);
            }

        }

        // The ad's app info is stored in the shared AdDataProvider under adId. Null app info is
        // announced as "ERROR"; otherwise this presenter becomes the download listener, which is
        // what makes the download callbacks below fire.
        if (videoAd != null) {
            AdDataProvider adDataProvider = (AdDataProvider) ProviderManager.getDefault().getProvider("AdDataProvider");
            if (adDataProvider instanceof AdDataProviderImpl) {
                ((AdDataProviderImpl) adDataProvider).putAppInfo(getAdId(), videoAd.getAppInfo());
            }
            if (videoAd.getAppInfo() == null) {
                if (rewardedVideoAdEvent != null) {
                    rewardedVideoAdEvent.onAdStatusChange("ERROR", getAdId());
                }
            }else{
                videoAd.setDownloadListener(this);
            }
        }
        // An absent adUnit is reported with an empty position id.
        AdReportHelper.reportAdRequest(this.activity, adUnit == null ? "" : adUnit.getPosId(), "rewardedVideoAd");
        Logger.info(TAG, "onAdLoad");
    }

    /**
     * A null error only logs: nothing is reported or forwarded.
     */
    @Override
    public void onAdFailed(VivoAdError error) {
        if (error != null) {
            // This code is held in pendingError before the destroyed check and without any report,
            // and it replaces any error already held; the next sendWinNotification or
            // sendLossNotification returns it.
            if (402136 == error.getErrorCode()) {
                pendingError = error;
                return;
            }
            reportLoadErrorDetail("3", error.getErrorCode(), error.getErrorMsg(), adId);
        }
        if (destroyed) {
            return;
        }
        if (null != error) {
            if (null != rewardedVideoAdEvent) {
                rewardedVideoAdEvent.onAdFailed(error.getErrorCode(), error.getErrorMsg());
            }
            AdReportHelper.reportAdRequestFailed(this.activity, adUnit == null ? "" : adUnit.getPosId(), "rewardedVideoAd", error.getErrorCode(), error.getErrorMsg());
        }
        Logger.info(TAG, "onAdFailed");
    }

    /**
     * The callback succeeds only now that playback has started. The lifecycle listener is attached
     * here, so host resume and destroy events are seen only while a video is on screen.
     */
    @Override
    public void onVideoStart() {
        if (destroyed) {
            return;
        }
        setState(7);
        invokeSuccess(callback);
        if (null != rewardedVideoAdEvent) {
            rewardedVideoAdEvent.onAdShow(adId);
        }
        registerLifecycle();
        Logger.info(TAG, "onVideoStart");
    }

    /**
     * State 8 records a complete playback. tryResumeAd turns it into state 9 with onAdClose(true).
     */
    @Override
    public void onVideoCompletion() {
        reportShowFailure("3", adId);
        if (destroyed) {
            return;
        }
        setState(8);
        Logger.info(TAG, "onVideoCompletion");
    }

    /**
     * The manager reset and unregistering run even after destroy, so a destroyed presenter still
     * detaches from the host.
     */
    @Override
    public void onVideoClose(int closeType) {
        RewardVideoAdActivityInfoManager.getInstance().reset();
        unregisterLifecycle();
        reportShowErrorDetail("3", 2000, "onVideoClose", adId);
        if (destroyed) {
            return;
        }
        setState(4);
        if (null == rewardedVideoAdEvent) {
            Logger.info(TAG, "onVideoClose: mIRewardedVideoAdEvent == null");
            return;
        }
        // If onRewardVerify already ran for this show, it sent onAdClose(true), so nothing is sent
        // here; otherwise the close reports no reward.
        if (!rewarded) {
            rewardedVideoAdEvent.onAdClose(false, adId);
            Logger.info(TAG, "onVideoClose: 视频播放中断，无奖励");
        } else {
            Logger.info(TAG, "onVideoClose: 视频播放结束");
        }
    }

    /**
     * Unlike onVideoClose, this skips the reset and unregistering when destroyed, and it neither
     * changes state nor sends an event.
     */
    @Override
    public void onVideoCloseAfterComplete() {
        if (destroyed) {
            return;
        }
        RewardVideoAdActivityInfoManager.getInstance().reset();
        unregisterLifecycle();
        Logger.info(TAG, "onVideoCloseAfterComplete: 视频播放完成并回到快应用");
    }

    @Override
    public void onVideoError(VivoAdError error) {
        // Cleanup and the show error report run before the destroyed check; a null error is
        // reported as code 2000 with "onVideoClose".
        RewardVideoAdActivityInfoManager.getInstance().reset();
        unregisterLifecycle();
        if (error != null) {
            reportShowErrorDetail("3", error.getErrorCode(), error.getErrorMsg(), adId);
        } else {
            reportShowErrorDetail("3", 2000, "onVideoClose", adId);
        }
        if (destroyed) {
            return;
        }
        setState(10);
        // A null error only fails the show callback. It skips rewardedVideoAdEvent and the request-failed
        // report.
        if (null == error) {
            invokeError(callback);
            return;
        }
        if (null != rewardedVideoAdEvent) {
            rewardedVideoAdEvent.onVideoError(adId);
            AdDataUtils.reportError(error.getErrorCode(), error.getErrorMsg(), rewardedVideoAdEvent, callback);
        }
        // Cleared whether or not rewardedVideoAdEvent was set, so later invokeSuccess or
        // invokeError calls receive null until the next show.
        callback = null;
        AdReportHelper.reportAdRequestFailed(this.activity, adUnit == null ? "" : adUnit.getPosId(), "rewardedVideoAd", error.getErrorCode(), error.getErrorMsg());

        Logger.info(TAG, "onVideoError: 播放视频出错");
    }

    @Override
    public void onVideoCached() {
        Logger.info(TAG, "onVideoCached");
    }

    /**
     * Not gated by destroyed. The click area is kept only when it is 1 or 2; anything else,
     * including a null info, becomes 0, so an area of 3 is reported as 0.
     */
    @Override
    public void onAdClick(ClickInfo info) {
        int clickPos = 0;
        if (info != null) {
            clickPos = info.getClickArea();
        }
        if (clickPos != 1 && clickPos != 2) {
            clickPos = 0;
        }
        Logger.info(TAG, "onAdClick");
        AdModeReporter.reportModeWithExtra(adUnit, "3", getAdId(), clickPos);
        if (null != rewardedVideoAdEvent) {
            rewardedVideoAdEvent.onAdClick(clickPos, getAdId());
        }
    }

    /**
     * Left empty; the reward is handled by the overload without arguments.
     */
    @Override
    public void onRewardVerify(int rewardType) {

    }

    /**
     * Sends the rewarded close at once and sets rewarded, so the onVideoClose that follows sends
     * no second close. With no event set, rewarded stays false.
     */
    @Override
    public void onRewardVerify() {
        RewardVideoAdActivityInfoManager.getInstance().reset();
        unregisterLifecycle();
        if (destroyed) {
            return;
        }

        if (null != rewardedVideoAdEvent) {
            rewardedVideoAdEvent.onAdClose(true, getAdId());
            rewarded = true;
        } else {
            Logger.info(TAG, "onRewardVerify: mIRewardedVideoAdEvent == null");
        }
        Logger.info(TAG, "onRewardVerify");
    }

    /**
     * Runs on host resume. It acts only while a show is in state 7 or 8 and the manager holds a
     * request code other than -1. If the manager's activity is not yet destroyed, it waits by
     * re-running itself from the manager's onDestroyed.
     */
    private void tryResumeAd() {
        if (destroyed) {
            Logger.info(TAG, "tryResumeAd: mIsAdDestroy == true");
            return;
        }
        if (state != 7 && state != 8) {
            return;
        }
        int adSourceType = RewardVideoAdActivityInfoManager.getInstance().getRequestCode();
        if (adSourceType == -1) {
            return;
        }
        // The reset comes first, so the same request code is not handled twice on a later resume.
        if (RewardVideoAdActivityInfoManager.getInstance().isDestroyed()) {
            RewardVideoAdActivityInfoManager.getInstance().reset();
            // For request code 2, a show cut short in state 7 becomes state 5 with
            // onAdClose(false). For example, resuming before completion with code 2 reports no
            // reward, while state 8 becomes 9 with onAdClose(true).
            if (adSourceType == 2) {
                if (state == 7) {
                    setState(5);
                    unregisterLifecycle();
                    if (null != rewardedVideoAdEvent) {
                        rewardedVideoAdEvent.onAdClose(false, getAdId());
                    }
                } else if (state == 8) {
                    setState(9);
                    unregisterLifecycle();
                    if (null != rewardedVideoAdEvent) {
                        rewardedVideoAdEvent.onAdClose(true, getAdId());
                    }
                } else {
                    Logger.info(TAG, "warning: mAdStatus= " + state + " adSourceType= " + adSourceType);
                }

            } else if (adSourceType == 1) {
                // For request code 1, state 7 shows the ad again and keeps state 7 and the
                // listener registration. State 8 ends like code 2. Any other code only resets the
                // manager.
                if (state == 7) {
                    if (activity != null && null != videoAd) {
                        videoAd.showAd(activity);
                        markShowStart();
                    }
                } else if (state == 8) {
                    setState(9);
                    unregisterLifecycle();
                    if (null != rewardedVideoAdEvent) {
                        rewardedVideoAdEvent.onAdClose(true, getAdId());
                    }
                } else {
                    Logger.info(TAG, "warning: mAdStatus= " + state + " adSourceType= " + adSourceType);
                }
            }
        } else {
            Logger.info(TAG, "tryResumeAd: listen to resume after RewardVideoAdActivity being destroyed");
            // Replaces any listener set before; destroy clears it to null.
            RewardVideoAdActivityInfoManager.getInstance().setLifecycleListener(new RewardVideoAdActivityInfoManager.LifecycleListener2() {
                @Override
                public void onDestroyed() {
                    tryResumeAd();
                }
            });
        }
    }

    /**
     * Registered in onVideoStart and removed on close, error, reward or destroy. onHostDestroy() destroys this
     * presenter and onHostResume() tries to resume the show.
     */
    final SimpleHostLifecycleListener lifecycleListener = new SimpleHostLifecycleListener(){

        @Override
        public void onHostDestroy() {
            super.onHostDestroy();
            Logger.info(TAG, "mLifecycleListener onDestroy:");
            destroy();
        }

        @Override
        public void onHostResume() {
            super.onHostResume();
            Logger.info(TAG, "mLifecycleListener onResume:");
            tryResumeAd();
        }
    };

    /**
     * Both helpers do nothing while hapCallback is null, so calls before setLifecycle or after
     * destroy are harmless.
     */
    private void registerLifecycle(){
        if(hapCallback !=null){
            hapCallback.register(lifecycleListener);
        }
    }
    private void unregisterLifecycle(){
        if(hapCallback !=null){
            hapCallback.unregister(lifecycleListener);
        }
    }

    public String getAdId() {
        return adId;
    }

    public int getPrice() {
        return price;
    }

    public String getPriceLevel() {
        return priceLevel;
    }

    public String getAdSource() {
        return adSource;
    }

    public boolean isDestroyed(){
        return destroyed;
    }

    /**
     * The download callbacks are forwarded even after destroy, as long as rewardedVideoAdEvent is
     * still set.
     */
    @Override
    public void onDownloadStarted(AppInfo info) {
        if (null != rewardedVideoAdEvent) {
            rewardedVideoAdEvent.onAdStatusChange("DOWNLOADING", getAdId());
        }
        Logger.info(TAG, "onDownloadStarted");
    }

    @Override
    public void onDownloadCancel(AppInfo info) {
        if (null != rewardedVideoAdEvent) {
            rewardedVideoAdEvent.onAdStatusChange("DOWNLOADCANCEL", getAdId());
        }
        Logger.info(TAG, "onDownloadCancel");
    }

    @Override
    public void onDownloadFinished(AppInfo info) {
        if (null != rewardedVideoAdEvent) {
            rewardedVideoAdEvent.onAdStatusChange("DOWNLOADED", getAdId());
        }
        Logger.info(TAG, "onDownloadFinished");
    }

    @Override
    public void onDownloadFailed(AppInfo info) {
        if (null != rewardedVideoAdEvent) {
            rewardedVideoAdEvent.onAdStatusChange("DOWNLOADFAILED", getAdId());
        }
        Logger.info(TAG, "onDownloadFailed");
    }

    @Override
    public void onInstalled(AppInfo info) {
        if (null != rewardedVideoAdEvent) {
            rewardedVideoAdEvent.onAdStatusChange("INSTALLED", getAdId());
        }
        Logger.info(TAG, "onDownloadFinished");
        // Install can be reported after destroy. Clearing rewardedVideoAdEvent then stops later status callbacks
        // from reaching it.
        if (destroyed) {
            clearEvent();
        }
    }

    /**
     * Install failure is sent as "DOWNLOADFAILED", the same status as a failed download.
     */
    @Override
    public void onInstallFailed(AppInfo info) {
        if (null != rewardedVideoAdEvent) {
            rewardedVideoAdEvent.onAdStatusChange("DOWNLOADFAILED", getAdId());
        }
        Logger.info(TAG, "onDownloadFailed");
    }

    /**
     * A price of 0 returns 202 without notifying the ad, and a missing ad returns 1003. Otherwise
     * the ad is notified, and a held pendingError is returned once and cleared; for example, after
     * the held load error, the first call returns its code and message and a second returns 0
     * "success".
     */
    public Response sendWinNotification(int price) {
        if (0 == price) {
            return AdDataUtils.buildResultResponse(202, "sendWinNotification price is invalid");
        }
        if (null == videoAd) {
            Logger.error(TAG, "sendWinNotification rewarded ad is null");
            return AdDataUtils.buildResultResponse(1003, "internal error");
        } else {
            videoAd.sendWinNotification(price);
            if (pendingError != null) {
                int errorCode = pendingError.getErrorCode();
                String msg = pendingError.getErrorMsg();
                pendingError = null;
                return AdDataUtils.buildResultResponse(errorCode, msg);
            }
            return AdDataUtils.buildResultResponse(0, "success");
        }
    }

    /**
     * Either argument being 0 returns 202 with a message naming each bad value; if both are 0 it
     * reads "sendLossNotification reason is invalid price is invalid".
     */
    public Response sendLossNotification(int lossReason, int price) {
        if (0 == lossReason || 0 == price) {
            StringBuilder sb = new StringBuilder();
            sb.append("sendLossNotification");
            if (0 == lossReason) {
                sb.append(" reason is invalid");
            }
            if (0 == price) {
                sb.append(" price is invalid");
            }
            return AdDataUtils.buildResultResponse(202, sb.toString());
        }
        if (null == videoAd) {
            Logger.error(TAG, "sendLossNotification rewarded ad is null");
            return AdDataUtils.buildResultResponse(1003, "internal error");
        } else {
            videoAd.sendLossNotification(lossReason, price);
            // pendingError is shared with sendWinNotification, so whichever notification comes
            // first returns and clears it.
            if (pendingError != null) {
                int errorCode = pendingError.getErrorCode();
                String msg = pendingError.getErrorMsg();
                pendingError = null;
                return AdDataUtils.buildResultResponse(errorCode, msg);
            }
            return AdDataUtils.buildResultResponse(0, "success");
        }
    }
}
