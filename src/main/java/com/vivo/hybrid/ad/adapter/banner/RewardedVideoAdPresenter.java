/*
 * Runs one rewarded video ad through a numeric state field and passes its outcomes to the host
 * page. createAdInstance builds the SDK ad object and starts the first load. loadAd and showAd
 * then check the current state: each call either rejects with an error code or asks the SDK to
 * load or play, and stores its callback. The SDK listener methods below move the state forward,
 * resolve the stored callbacks and forward events to rewardedVideoAdEvent, and download callbacks
 * send install status tagged with the id of the last load. A host lifecycle listener is registered
 * while the video plays, so returning to the host can settle an interrupted or finished playback;
 * destroy clears all references on the UI thread.
 */
package com.vivo.hybrid.ad.adapter.banner;

import android.app.Activity;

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
import com.vivo.hybrid.log.Logger;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.video.VideoAdParams;
import com.vivo.mobilead.video.VivoVideoAd;

import java.util.UUID;

import org.brivirel.bridge.SimpleHostLifecycleListener;
import org.brivirel.bridge.HostLifecycleRegistry;
import org.brivirel.bridge.FeatureCallback;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.runtime.ProviderManager;

public class RewardedVideoAdPresenter extends BaseAdPresenter<VideoAdParamsProvider> implements VideoAdListener, AppDownloadListener {

    // Ad states: 0 init, 1 loaded, 4 closed, 5 load failed, 6 loading, 7 playing,
    // 8 completed, 9 closed after completion, 10 play error, 11 reward verified
    private FeatureCallback loadCallback;
    /**
     * Set when showAd starts playback from state 1; resolved with success in onVideoStart or with
     * an error in onVideoError.
     */
    private FeatureCallback showCallback;
    private VideoAdParams videoAdParams;
    private VivoVideoAd videoAd;
    private AdEvent.NativeAdEvent rewardedVideoAdEvent;
    /**
     * Becomes true only in onRewardVerify, and only when an event listener exists, so onVideoClose
     * does not send a second, unrewarded close; every load and show resets it.
     */
    private boolean rewarded = false;
    /**
     * A fresh id is made on each successful load only when an event listener exists; it keys the
     * app info in the data provider and tags every status change.
     */
    private String loadRequestId;

    public RewardedVideoAdPresenter(HostLifecycleRegistry hapCallback, Activity activity, AdParamsProvider.Builder iAdUnit,
                                    Object iEvent) {
        super(activity,iAdUnit,iEvent);
        // hapCallback is declared in the base class; it is kept here so the lifecycle listener can
        // be registered and unregistered around playback.
        this.hapCallback = hapCallback;
    }

    @Override
    protected void setEvent(Object iEvent) {
        if(iEvent instanceof AdEvent.NativeAdEvent){
            rewardedVideoAdEvent = (AdEvent.NativeAdEvent) iEvent;
        }else {
            // Any other event type leaves rewardedVideoAdEvent null, so every event notification below is
            // skipped.
            Logger.log("RewardedVideoAdPresenter","iEvent is not instanceof IAdEvent.IRewardedVideoAdEvent");
        }
    }

    @Override
    protected void createParams() {
        // With no ad unit, videoAdParams stays null, so createAdInstance returns without an SDK
        // object and loadAd or showAd later report 1105 or 1106.
        if(adUnit != null){
            videoAdParams = new VideoAdParamsProvider(adUnit).buildParams();
        }
        if(videoAdParams == null){
            Logger.log("RewardedVideoAdPresenter","createAdInstance: mVideoAdParams is null");
        }
    }

    @Override
    protected void createAdInstance() {
        if (videoAdParams == null) {
            Logger.log("RewardedVideoAdPresenter","createAdInstance: mVideoAdParams is null");
            return;
        }
        // Keeps a single SDK instance; calling again after the ad exists does not start a second
        // load.
        if(videoAd != null){
            return;
        }
        // State goes from 0 to 6 (loading) around the first load request, which does not set
        // loadCallback.
        setState(0);
        videoAd = new VivoVideoAd(activity,videoAdParams,this);
        markLoadStart();
        videoAd.loadAd();
        setState(6);
    }

    @Override
    protected String getAdTypeCode() {
        return "3";
    }

    /**
     * 加载视频广告数据
     */
    public void loadAd(FeatureCallback callback) {
        if (destroyed) {
            AdErrorReporter.reportAdFailure(adUnit, "load: rewardedVideoAd destroyed ", "3");
            return;
        }
        if (videoAd == null) {
            reportError(callback, 1105, "rewardedVideoAd has not been initialized");
            AdErrorReporter.reportAdFailure(adUnit, "load: mVivoVideoAd == null ", "3");
            return;
        }
        // An already loaded ad answers success at once and sends no new request.
        if (state == 1) {
            invokeSuccess(callback);
            AdErrorReporter.reportAdFailure(adUnit, "load: mVivoVideoAd has been loaded ", "3");
            return;
        }
        // A request while loading or playing is rejected; the SDK is not touched.
        if (state == 6 || state == 7) {
            reportError(callback, 1105, "rewardedVideoAd can not load now for it is playing or loading");
            AdErrorReporter.reportAdFailure(adUnit, "rewardedVideoAd can not load now for it is playing or loading", "3");
            return;
        } else if (state == 5 || state == 10 || state == 4 || state == 8 || state == 11 || state == 9) {
            loadCallback = callback;
            if (videoAd != null) {
                markLoadStart();
                // Clears a reward left from the last playback, so the next close is judged on its
                // own.
                rewarded = false;
                videoAd.loadAd();
                setState(6);
                AdErrorReporter.reportAdFailure(adUnit, "3");
            }
            Logger.log("RewardedVideoAdPresenter", "load: loadAd");
        }
    }

    /**
     * 播放视频广告
     */
    public void showAd(FeatureCallback callback) {
        if (destroyed) {
            AdEventReporter.reportEvent(adUnit, "presenter show: ad is destroyed", "3");
            return;
        }
        if (videoAd == null) {
            reportError(callback, 1106, "rewardedVideoAd has not been initialized");
            Logger.log("RewardedVideoAdPresenter","show: mVivoVideoAd == null");
            AdEventReporter.reportEvent(adUnit, "presenter show: mVivoVideoAd == null", "3");
        } else if (state == 7 ||state == 6) {
            reportError(callback, 1106, "rewardedVideoAd can not be show now for it is playing or loading");
            Logger.log("RewardedVideoAdPresenter", "rewardedVideoAd can not be show now for it is playing or loading");
            AdEventReporter.reportEvent(adUnit, "rewardedVideoAd can not be show now for it is playing or loading", "3");
        } else if (state == 5 || state == 10 || state == 4 || state == 8 || state == 11 || state == 9) {
            reportError(callback, 1106, "rewardedVideoAd needs to be refresh");
            Logger.log("RewardedVideoAdPresenter", "rewardedVideoAd needs to be refresh");
            AdEventReporter.reportEvent(adUnit, "rewardedVideoAd needs to be refresh", "3");
        } else if (state == 1) {
            // State becomes 7 before the SDK call, so a second showAd made during playback falls
            // into the rejection branch above.
            setState(7);
            showCallback = callback;
            if (activity != null) {
                rewarded = false;
                videoAd.showAd(activity);
                Logger.log("RewardedVideoAdPresenter","show: playVideoAD");
                AdEventReporter.reportSimpleEvent(adUnit, "3");
                markShowStart();
            } else {
                AdEventReporter.reportEvent(adUnit, "presenter show: mActivity == null", "3");
            }
        } else {
            // Reached for state 0 or any other value not handled above; only a report is sent, and
            // the callback is left unanswered.
            AdEventReporter.reportEvent(adUnit, "presenter show: status error mAdStatus= " + state, "3");
        }
    }


    /**
     * Returns -1 when no SDK object exists; otherwise returns the SDK's own download state.
     */
    public int getDownloadState() {
        if (videoAd != null) {
            return videoAd.getAppDownloadState();
        }
        return -1;
    }


    /**
     * 销毁视频广告
     */
    public void destroy() {
        if(destroyed){
            return;
        }
        // The flag is set at once, so SDK callbacks that arrive before the UI-thread task runs
        // already return early.
        destroyed = true;
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.log("RewardedVideoAdPresenter","destroyAd");
                activity = null;
                loadCallback = null;
                showCallback = null;
                rewardedVideoAdEvent = null;
                videoAd = null;
                unregisterLifecycleListener();
                hapCallback = null;
                rewarded = false;
                RewardVideoAdActivityInfoManager.getInstance().setLifecycleListener(null);
            }
        });
    }

    /**
     * Fails the callback first, then passes the numeric code and message to the event listener if
     * there is one.
     */
    public void reportError(FeatureCallback callback, int errCode, String errMsg) {
        invokeError(callback);
        if (rewardedVideoAdEvent != null) {
            rewardedVideoAdEvent.onError(errCode,errMsg);
        }
    }

    @Override
    public void onAdLoad() {
        // The load success is reported before the destroyed check, so a load that finishes after
        // destroy is still counted.
        reportLoadSuccess("3");
        if(destroyed){
            return;
        }
        setState(1);
        invokeSuccess(loadCallback);

        if (rewardedVideoAdEvent != null) {
            // For example, a UUID of the form 123e4567-e89b-12d3-a456-426614174000 becomes the
            // 32-character id 123e4567e89b12d3a456426614174000.
            loadRequestId =  UUID.randomUUID().toString().replaceAll("-", "");
            rewardedVideoAdEvent.onAdLoad(loadRequestId);
            if (videoAd != null) {
                AdDataProvider adDataProvider = (AdDataProvider) ProviderManager.getDefault().getProvider("AdDataProvider");
                // App info is stored only when the registered provider is the AdDataProviderImpl
                // class.
                if (adDataProvider instanceof AdDataProviderImpl) {
                    adDataProvider.putAppInfo(loadRequestId, videoAd.getAppInfo());
                }
            }
        }
        if(videoAd != null){
            // Without app info the page is told the status is "ERROR"; otherwise this presenter
            // listens for the download and install callbacks at the end of the class.
            if(videoAd.getAppInfo() == null){
                if(rewardedVideoAdEvent != null)
                    rewardedVideoAdEvent.onAdStatusChange("ERROR", loadRequestId);
            }else {
                videoAd.setDownloadListener(this);
            }
        }
        AdReportHelper.reportAdRequest(activity, adUnit != null ? adUnit.getPosId() : "", "rewardedVideoAd");
        Logger.log("RewardedVideoAdPresenter","onAdLoad");
    }

    @Override
    public void onAdFailed(VivoAdError error) {
        if (error != null) {
            reportLoadErrorCode("3", error.getErrorCode(), error.getErrorMsg());
        }
        if(destroyed){
            return;
        }
        setState(5);
        // A null error only fails the callback and keeps loadCallback; a non-null error is passed
        // to AdDataUtils together with the callback, but only when an event listener exists.
        if (error == null) {
            invokeError(loadCallback);
            return;
        } else {
            if (rewardedVideoAdEvent != null) {
                AdDataUtils.reportError(error.getErrorCode(), error.getErrorMsg(), rewardedVideoAdEvent, loadCallback);
            }
            loadCallback = null;
            AdReportHelper.reportAdRequestFailed(activity, adUnit == null ? "" : adUnit.getPosId(), "rewardedVideoAd", error.getErrorCode(), error.getErrorMsg());
        }
        Logger.log("RewardedVideoAdPresenter","onAdFailed");
    }



    @Override
    public void onVideoStart() {
        if(destroyed){
            return;
        }
        // Confirms state 7, answers the show callback and starts watching host resume and destroy
        // for this playback.
        setState(7);
        invokeSuccess(showCallback);
        registerLifecycleListener();
        Logger.log("RewardedVideoAdPresenter","onVideoStart");
    }

    @Override
    public void onVideoCompletion() {
        reportShowSuccess("3");
        if(destroyed){
            return;
        }
        // Completion alone sends no close event; the close comes from onRewardVerify or from
        // tryResumeAd on return to the host.
        setState(8);
        Logger.log("RewardedVideoAdPresenter","onVideoCompletion");
    }

    @Override
    public void onVideoCached() {
        Logger.log("RewardedVideoAdPresenter","onVideoCached");
    }

    @Override
    public void onAdClick(ClickInfo clickInfo) {
        int clickArea = 0;
        if (clickInfo != null) {
            clickArea = clickInfo.getClickArea();
        }
        // Any area other than 1 or 2 is reported as 0; for example, area 3 or a null ClickInfo
        // both give 0.
        if (clickArea != 1
                && clickArea != 2) {
            clickArea = 0;
        }
        AdModeReporter.reportMode(adUnit,"3",clickArea);
        Logger.log("RewardedVideoAdPresenter","onAdClick:" + clickArea);
        if (rewardedVideoAdEvent != null) {
            rewardedVideoAdEvent.onAdClick(clickArea);
        }
    }

    @Override
    public void onRewardVerify() {
        // Cleanup runs before the destroyed check, so the activity info and the listener are
        // released even after destroy.
        RewardVideoAdActivityInfoManager.getInstance().reset();
        unregisterLifecycleListener();
        if(destroyed){
            return;
        }
        setState(11);
        if(rewardedVideoAdEvent != null){
            // Sends the rewarded close at once; the true rewarded flag then makes onVideoClose
            // skip its own close event.
            rewardedVideoAdEvent.onAdClose(true);
            rewarded = true;
        }else {
            Logger.log("RewardedVideoAdPresenter","onRewardVerify: mIRewardedVideoAdEvent == null");
        }
        Logger.log("RewardedVideoAdPresenter","onRewardVerify");
    }

    @Override
    public void onRewardVerify(int type) {

    }

    @Override
    public void onVideoCloseAfterComplete() {
        if(destroyed){
            return;
        }
        RewardVideoAdActivityInfoManager.getInstance().reset();
        unregisterLifecycleListener();
        // Marks the ad as closed after completion without sending an event to the page.
        setState(9);
        Logger.log("RewardedVideoAdPresenter","onVideoCloseAfterComplete: 视频播放完成并回到快应用");
    }

    @Override
    public void onVideoClose(int i) {
        RewardVideoAdActivityInfoManager.getInstance().reset();
        unregisterLifecycleListener();
        // Every close is reported as show error 2000, even a closed ad after destroy, because it
        // runs before the destroyed check.
        reportShowErrorCode("3", 2000, "onVideoClose");
        if(destroyed){
            return;
        }
        setState(4);
        if(rewardedVideoAdEvent == null){
            Logger.log("RewardedVideoAdPresenter","onVideoClose: mIRewardedVideoAdEvent == null");
            return;
        }
        // The page gets an unrewarded close only when no reward was verified during this playback.
        if(!rewarded){
            rewardedVideoAdEvent.onAdClose(false);
            Logger.log("RewardedVideoAdPresenter","onVideoClose: 视频播放中断，无奖励");
        }else {
            Logger.log("RewardedVideoAdPresenter","onVideoClose: 视频播放结束");
        }
    }

    @Override
    public void onVideoError(VivoAdError errorMsg) {
        RewardVideoAdActivityInfoManager.getInstance().reset();
        unregisterLifecycleListener();
        if(errorMsg != null){
            reportShowErrorCode("3", errorMsg.getErrorCode(), errorMsg.getErrorMsg());
        }else {
            // A null error is reported with the same code 2000 and message used by onVideoClose.
            reportShowErrorCode("3", 2000, "onVideoClose");
        }
        if(destroyed){
            return;
        }
        setState(10);
        // As in onAdFailed, a null error only fails the callback, while a real error goes through
        // AdDataUtils and then clears showCallback.
        if (errorMsg == null) {
            invokeError(showCallback);
            return;
        } else {
            if (rewardedVideoAdEvent != null) {
                AdDataUtils.reportError(errorMsg.getErrorCode(), errorMsg.getErrorMsg(), rewardedVideoAdEvent, showCallback);
            }
            showCallback = null;
            AdReportHelper.reportAdRequestFailed(activity, adUnit == null ? "" : adUnit.getPosId(), "rewardedVideoAd", errorMsg.getErrorCode(), errorMsg.getErrorMsg());
        }
        Logger.log("RewardedVideoAdPresenter","onVideoError: 播放视频出错");
    }


    /**
     * Registered in onVideoStart and removed on reward, close, error, completion close or destroy;
     * a host destroy destroys the presenter.
     */
    final SimpleHostLifecycleListener lifecycleListener = new SimpleHostLifecycleListener() {
        @Override
        public void onHostResume() {
            super.onHostResume();
            Logger.log("RewardedVideoAdPresenter","mLifecycleListener onResume:");
            tryResumeAd();
        }

        @Override
        public void onHostDestroy() {
            super.onHostDestroy();
            Logger.log("RewardedVideoAdPresenter","mLifecycleListener onDestroy:");
            destroy();
        }
    };

    /**
     * Settles playback that was left without a close event: it only acts in states 7 (playing) and
     * 8 (completed) and when the activity info manager holds a request code other than -1.
     */
    private void tryResumeAd() {
        if (destroyed) {
            Logger.log("RewardedVideoAdPresenter","tryResumeAd: mIsAdDestroy == true");
            return;
        }
        if (state != 7 && state != 8) {
            return;
        }
        int requestCode = RewardVideoAdActivityInfoManager.getInstance().getRequestCode();
        if (requestCode == -1) {
            return;
        }
        // While the ad activity still lives, a listener reruns this method once it is destroyed;
        // only then is the manager reset and the request code acted on.
        if(RewardVideoAdActivityInfoManager.getInstance().isDestroyed()){
            RewardVideoAdActivityInfoManager.getInstance().reset();
        }else {
            Logger.log("RewardedVideoAdPresenter","tryResumeAd: listen to resume after RewardVideoAdActivity being destroyed");
            RewardVideoAdActivityInfoManager.getInstance().setLifecycleListener(new RewardVideoAdActivityInfoManager.LifecycleListener2() {
                @Override
                public void onDestroyed() {
                    tryResumeAd();
                }
            });
            return;
        }
        // Code 2 ends playback: state 7 becomes 5 with an unrewarded close, so the next showAd
        // needs a reload, and state 8 becomes 9 with a rewarded close.
        if (requestCode == 2) {
            if (state == 7) {
                setState(5);
                unregisterLifecycleListener();
                if(rewardedVideoAdEvent != null){
                    rewardedVideoAdEvent.onAdClose(false);
                }
            } else if (state == 8) {
                setState(9);
                unregisterLifecycleListener();
                if(rewardedVideoAdEvent != null){
                    rewardedVideoAdEvent.onAdClose(true);
                }
            } else {
                Logger.log("RewardedVideoAdPresenter","warning: mAdStatus= " + state + " adSourceType= " + requestCode );
            }
        } else if (requestCode == 1) {
            // Code 1 in state 7 shows the ad again on the host activity and keeps state 7; state 8
            // is closed with a reward as with code 2.
            if (state == 7) {
                if(activity != null && videoAd != null){
                    videoAd.showAd(activity);
                    markShowStart();
                }
            } else if (state == 8) {
                setState(9);
                unregisterLifecycleListener();
                if(rewardedVideoAdEvent != null){
                    rewardedVideoAdEvent.onAdClose(true);
                }
            } else {
                Logger.log("RewardedVideoAdPresenter","warning: mAdStatus= " + state + " adSourceType= " + requestCode );
            }
        }
    }

    /**
     * After destroy hapCallback is null, so both register and unregister do nothing.
     */
    private void registerLifecycleListener(){
        if(hapCallback != null){
            hapCallback.register(lifecycleListener);
        }
    }

    private void unregisterLifecycleListener(){
        if(hapCallback != null){
            hapCallback.unregister(lifecycleListener);
        }
    }

    /**
     * The download callbacks are registered only when onAdLoad found app info; each one maps to
     * one status string tagged with loadRequestId.
     */
    @Override
    public void onDownloadStarted(AppInfo appInfo) {
        if(rewardedVideoAdEvent != null)
            rewardedVideoAdEvent.onAdStatusChange("DOWNLOADING", loadRequestId);
        Logger.log("RewardedVideoAdPresenter","onDownloadStarted");
    }

    @Override
    public void onDownloadCancel(AppInfo appInfo) {
        if(rewardedVideoAdEvent != null)
            rewardedVideoAdEvent.onAdStatusChange("DOWNLOADCANCEL", loadRequestId);
        Logger.log("RewardedVideoAdPresenter","onDownloadCancel");
    }

    @Override
    public void onDownloadFinished(AppInfo appInfo) {
        if(rewardedVideoAdEvent != null)
            rewardedVideoAdEvent.onAdStatusChange("DOWNLOADED", loadRequestId);
        Logger.log("RewardedVideoAdPresenter","onDownloadFinished");
    }

    @Override
    public void onDownloadFailed(AppInfo appInfo) {
        if(rewardedVideoAdEvent != null)
            rewardedVideoAdEvent.onAdStatusChange("DOWNLOADFAILED", loadRequestId);
        Logger.log("RewardedVideoAdPresenter","onDownloadFailed");
    }

    @Override
    public void onInstalled(AppInfo appInfo) {
        if(rewardedVideoAdEvent != null)
            rewardedVideoAdEvent.onAdStatusChange("INSTALLED", loadRequestId);
        Logger.log("RewardedVideoAdPresenter","onInstalled");
    }

    @Override
    public void onInstallFailed(AppInfo appInfo) {
        // A failed install is sent as "INSTALLFAILED" and does not change the ad state.
        if(rewardedVideoAdEvent != null)
            rewardedVideoAdEvent.onAdStatusChange("INSTALLFAILED", loadRequestId);
        Logger.log("RewardedVideoAdPresenter","onInstallFailed");
    }
}
