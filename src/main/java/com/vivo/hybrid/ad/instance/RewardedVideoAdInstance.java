/*
 * Wraps a rewarded video ad presenter as a scriptable ad slot. Load and show requests are checked
 * against a destroyed flag and the presenter reference, then posted to the UI thread for the
 * presenter to run. The presenter reports back through the NativeAdEvent callbacks here, which
 * forward load, close, click, error and status events to listeners unless the instance has been
 * destroyed. destroyInstance sets the flag and destroys the presenter, and dispose also drops the
 * presenter reference. After that, every entry point returns early, and load, show and a repeated
 * destroyInstance also dispatch error 2000.
 */
package com.vivo.hybrid.ad.instance;

import android.app.Activity;

import com.vivo.hybrid.ad.adapter.banner.RewardedVideoAdPresenter;
import com.vivo.hybrid.ad.adapter.event.AdEvent.NativeAdEvent;
import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.adapter.provider.AdReportHelper;
import com.vivo.hybrid.ad.report2.AdErrorReporter;
import com.vivo.hybrid.ad.report2.AdEventReporter;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.log.Logger;

import java.util.Map;

import org.brivirel.bridge.HybridView;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.HostLifecycleRegistry;
import org.brivirel.bridge.FeatureCallback;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.features.ad.a.RewardedVideoAdSlotInstance;
import org.brivirel.features.vivo.adapter.R;
import org.brivirel.runtime.RuntimeActivity;

/**
 * 激励视频广告类
 */
public class RewardedVideoAdInstance extends RewardedVideoAdSlotInstance implements NativeAdEvent {

    private static final String TAG = "RewardedVideoAdInstance";

    /**
     * Created once in the constructor and set to null only by dispose, so the null checks below
     * cover calls that arrive after dispose.
     */
    private RewardedVideoAdPresenter mRewardedVideoAdPresenter;
    private Activity mActivity;
    private AdParamsProvider.Builder mBuilder;
    /**
     * Never reset once set to true, so a destroyed instance cannot be reused for another load or
     * show.
     */
    private boolean isDestroyed = false;

    public RewardedVideoAdInstance(
            HostLifecycleRegistry hybridManager, Activity activity, AdParamsProvider.Builder builder) {
        super(activity, builder.getPosId());
        this.mActivity = activity;
        this.isDestroyed = false;
        this.mBuilder = builder;
        // Passes this instance as the event listener, so the presenter's results arrive in the
        // NativeAdEvent callbacks below.
        mRewardedVideoAdPresenter = new RewardedVideoAdPresenter(hybridManager, activity, builder, this);
    }


    /**
     * Sends error code 2000 with a localized message to the error listeners. It is used when load,
     * show or destroyInstance runs on an instance that is already destroyed.
     */
    private void reportDestroyedError(){
        dispatchError(2000, mActivity.getResources().getString(R.string.vivo_ad_destroy_status_error_message));
    }

    @Override
    public void load(final FeatureCallback callback) {
        if (isDestroyed()) {
            Logger.d(TAG, "load: ad is destroyed");
            reportDestroyedError();
            AdErrorReporter.reportAdFailure(mBuilder, "load: ad is destroyed", "3");
            return;
        }
        Logger.d(TAG, "load");
        if (mRewardedVideoAdPresenter == null) {
            AdErrorReporter.reportAdFailure(mBuilder, "load: mRewardedVideoAdPresenter is null", "3");
            return;
        }
        // The presenter is checked again inside the Runnable because dispose() may set it to null before
        // the Runnable runs.
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRewardedVideoAdPresenter != null) {
                    mRewardedVideoAdPresenter.loadAd(callback);
                }
            }
        });
    }

    @Override
    public void show(final FeatureCallback callback) {
        if (isDestroyed()) {
            Logger.d(TAG, "show: ad is destroyed");
            reportDestroyedError();
            AdEventReporter.reportEvent(mBuilder, "show: ad is destroyed", "3");
            return;
        }
        Logger.d(TAG, "show");
        if (mRewardedVideoAdPresenter == null) {
            AdEventReporter.reportEvent(mBuilder, "show: mRewardedVideoAdPresenter == null", "3");
            return;
        }
        // Showing is refused only when both conditions hold. For example, in the background with
        // the config flag false, error 1106 goes to the callback at once and nothing is posted. If
        // the flag is true, or the key is missing (the default is true), the show goes ahead.
        if (isViewInBackground() && !isBackgroundShowEnabled()) {
            Logger.d(TAG, "show: isViewInBackground ad not support to show");
            mRewardedVideoAdPresenter.reportError(callback, 1106, "state error");
            return;
        }

        // The presenter is checked again here because dispose() may set it to null before this Runnable
        // runs.
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRewardedVideoAdPresenter != null) {
                    mRewardedVideoAdPresenter.showAd(callback);
                } else {
                    AdEventReporter.reportEvent(mBuilder, "run show: mRewardedVideoAdPresenter == null", "3");
                }
            }
        });
    }

    @Override
    public void dispose() {
        if (isDestroyed()) {
            Logger.d(TAG, "release: ad is destroyed");
            return;
        }
        Logger.d(TAG, "release");
        // destroyInstance() runs first so the presenter's destroy() is called before the reference
        // is dropped. It also sets the flag, so a second dispose() returns early.
        destroyInstance();
        mRewardedVideoAdPresenter = null;
    }

    @Override
    public void destroyInstance() {
        if (isDestroyed()) {
            Logger.d(TAG, "destroy: ad is destroyed");
            reportDestroyedError();
            return;
        }
        // The flag is set before the presenter is destroyed, so any callback the presenter fires
        // during destroy() is dropped by the isDestroyed checks.
        isDestroyed = true;
        Logger.d(TAG, "destroy");
        // A missing presenter still leaves the instance marked destroyed.
        if (mRewardedVideoAdPresenter == null) {
            return;
        }
        mRewardedVideoAdPresenter.destroy();
    }

    @Override
    public void onError(int code, String msg) {
        if (isDestroyed()) {
            Logger.d(TAG, "onAdError: ad is destroyed");
            return;
        }
        Logger.d(TAG, "onAdError: code= " + code + " msg= " + msg);
        // Forwards the presenter's code and message unchanged to the error listeners.
        dispatchError(code, msg);
    }

    /**
     * 广告加载成功回调
     */
    @Override
    public void onAdLoad(String requestId) {
        if (isDestroyed()) {
            Logger.d(TAG, "onRewardedVideoAdLoad: ad is destroyed");
            return;
        }
        Logger.d(TAG, "onRewardedVideoAdLoad");
        dispatchLoad(requestId);
    }

    /**
     * 激励视频广告关闭回调
     */
    @Override
    public void onAdClose(boolean watchAd) {
        if (isDestroyed()) {
            Logger.d(TAG, "onRewardedVideoAdClose: ad is destroyed");
            return;
        }
        Logger.d(TAG, "onRewardedVideoAdClose: isEnded = " + watchAd);
        dispatchClose(watchAd);
    }

    /**
     * 激励视频广告被点击回调
     */
    @Override
    public void onAdClick(int clickArea) {
        if (isDestroyed()) {
            Logger.d(TAG, "onRewardedVideoAdClick: ad is destroyed");
            return;
        }
        Logger.d(TAG, "onRewardedVideoAdClick");
        dispatchClick(clickArea);
    }

    @Override
    public void onAdStatusChange(String status, String requestId) {
        if (isDestroyed()) {
            Logger.d(TAG, "onRewardedVideoAdStatusChange: ad is destroyed");
            return;
        }
        Logger.d(TAG, "onRewardedVideoAdStatusChange");
        // hasListener is true only when the onStatusChanged map exists and has at least one entry.
        // It is only reported. The status is dispatched whether or not anyone listens.
        Map<String, FeatureCallback> sCallbackMap = eventListeners.get("onStatusChanged");
        boolean hasListener = null != sCallbackMap && sCallbackMap.size() != 0;
        AdReportHelper.reportAdStatus(mActivity, mBuilder.getPackageName(),
                mBuilder.getChannel(), status, "3", hasListener);
        dispatchStatusChanged(status, requestId);
    }

    public void getAppDownloadState(FeatureCallback callback) {
        if (isDestroyed()) {
            Logger.d(TAG, "getAppDownloadState: ad is destroyed");
            return;
        }
        if (mRewardedVideoAdPresenter == null) {
            Logger.d(TAG, "getAppDownloadState: mRewardedVideoAdPresenter is null");
            return;
        }
        Logger.d(TAG, "getAppDownloadState");
        // Unlike load and show, the state is read on the calling thread. On the early returns
        // above, the callback is never answered.
        int state = mRewardedVideoAdPresenter.getDownloadState();
        answerDownloadState(callback, state);
    }

    /**
     * Returns false whenever the chain from activity to hybrid manager cannot be followed: the
     * activity is not a RuntimeActivity, or it has no view or no manager. In those cases show
     * treats the page as in the foreground.
     */
    private boolean isViewInBackground() {
        if (mActivity == null || !(mActivity instanceof RuntimeActivity)) {
            return false;
        }
        HybridView hybridView = ((RuntimeActivity) mActivity).getHybridView();
        if (hybridView == null) {
            return false;
        }
        HybridManager hybridManager = hybridView.getHybridManager();
        if (hybridManager == null) {
            return false;
        }
        return !hybridManager.isForeground();
    }

    /**
     * Reads the showAdBackgroundEnable switch from ConfigManager2, which defaults to true when the
     * key is absent. A null activity yields false.
     */
    private boolean isBackgroundShowEnabled() {
        if (mActivity == null) {
            return false;
        }
        return ConfigManager2.getInstance(mActivity).getBoolean("showAdBackgroundEnable", true);
    }

    private boolean isDestroyed(){
        return isDestroyed;
    }
}
