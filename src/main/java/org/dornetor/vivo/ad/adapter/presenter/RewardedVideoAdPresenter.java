/*
 * Wraps the vivo rewarded back-video SDK in a small state machine held in the inherited state
 * field. createAdInstance builds the SDK object and starts the first load. load and show check
 * that state before calling the SDK, and the listener callbacks move it and answer the pending
 * load or play callback and the bound event. Host lifecycle events and back presses from the
 * NativeInterface are forwarded to the SDK's ActivityBridge. destroy runs on the main thread and
 * unhooks those listeners, but stops early when the bridge consumes a back press.
 */
package org.dornetor.vivo.ad.adapter.presenter;

import android.app.Activity;

import com.vivo.ad.video.ActivityBridge;
import com.vivo.ad.video.BackVideoAdListener;
import com.vivo.ad.video.VideoAdResponse;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.video.BackVivoVideoAd;
import com.vivo.mobilead.video.VideoAdParams;

import org.dornetor.bridge.AdCallback;
import org.dornetor.bridge.LifecycleListener;
import org.brivirel.bridge.NativeInterface;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.render.RootView;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.ad.adapter.events.AdEvent;
import org.dornetor.vivo.ad.adapter.params.BaseParams;
import org.dornetor.vivo.ad.adapter.params.VideoParams;
import org.dornetor.vivo.ad.adapter.data.AdDataUtils;
import org.dornetor.vivo.ad.adapter.data.AdReportHelper;

public class RewardedVideoAdPresenter extends BasePresenter<VideoParams> implements BackVideoAdListener {
  private static final String TAG = "RewardedVideoAdPresenter";

  private VideoAdParams videoAdParams;
  private AdEvent.VideoAdEvent adEvent;
  private BackVivoVideoAd backVideoAd;

  /**
   * Callback of the latest load call, answered by onAdLoad or onAdFailed.
   */
  private AdCallback loadCallback;
  /**
   * Callback of the latest show call, answered by onVideoStart or onVideoError.
   */
  private AdCallback playCallback;

  /**
   * Loaded ad; it is set by onAdLoad and cleared by completion, either close, a play error or a
   * new load, and show needs it non-null.
   */
  private VideoAdResponse videoAdResponse;

  /**
   * Set from the SDK before playback and cleared by both close callbacks; back presses and pause
   * or resume reach the SDK only while it is set.
   */
  private ActivityBridge activityBridge;

  private NativeInterface lifecycleRegistry;

  public RewardedVideoAdPresenter(
          NativeInterface lifecycleRegistry,
          Activity activity, BaseParams.Builder adParamsBuilder,
          Object iVideoAdEvent) {
    super(activity, adParamsBuilder, iVideoAdEvent);

    // The two listener fields are initialised right after the super constructor returns, so the
    // objects registered here are non-null.
    bindViewHost(lifecycleRegistry);
  }

  @Override
  protected void bindEvent(Object iEvent) {
    if (iEvent instanceof AdEvent.VideoAdEvent) {
      adEvent = (AdEvent.VideoAdEvent) iEvent;
    } else {
      SdkLogger.warn(TAG, "iEvent is not instanceof IAdEvent.IRewardedVideoAdEvent");
    }
  }

  @Override
  protected void buildAdParams() {
    if (adParamsBuilder != null) {
      videoAdParams = new VideoParams(adParamsBuilder)
              .build();
    }

    if (videoAdParams == null) {
      SdkLogger.warn(TAG, "createAdInstance: mVideoAdParams is null");
    }
  }

  @Override
  protected void createAdInstance() {

    if (videoAdParams == null) {
      SdkLogger.warn(TAG, "createAdInstance: mVideoAdParams is null");
      return;
    }

    if (backVideoAd != null) {
      return;
    }

    // No load callback is pending for this first load, so its outcome reaches only the event and
    // the request reports.
    backVideoAd = new BackVivoVideoAd(activity, videoAdParams, this);
    // loading
    state = 6;
    // State 6 is set before the request so load or show calls during this first load are rejected
    // as loading.
    backVideoAd.loadAd();
  }

  private void bindViewHost(NativeInterface lifecycleRegistry) {
    // The bridge can only be taken when the SDK object already exists; otherwise show fetches it
    // before playing.
    if (backVideoAd != null) {
      setActivityBridge(backVideoAd.getActivityBridge());
    }

    this.lifecycleRegistry = lifecycleRegistry;
    if (this.lifecycleRegistry != null) {
      this.lifecycleRegistry.addLifecycleListener(lifecycleListener);

      RootView rootView = this.lifecycleRegistry.getRootView();
      if (rootView != null) {
        rootView.addOnBackPressedFeatureListener(backPressedListener);
      }
    }
  }

  private void setActivityBridge(ActivityBridge activityBridge) {
    this.activityBridge = activityBridge;
  }

  /**
   * 加载广告
   */
  public void load(AdCallback callback) {
    if (backVideoAd == null) {
      notifyError(callback, 1105, "rewardedVideoAd has not been initialized");
      SdkLogger.warn(TAG, "load: mVivoVideoAd == null");

      return;
    }

    // 1: loaded
    if (videoAdResponse != null && state == 1) {
      callbackSuccess(callback);
      SdkLogger.warn(TAG, "load: mVivoVideoAd has been loaded");

      return;
    }

    // 7: playing, 6: loading
    if (state == 7 || state == 6) {
      notifyError(callback, 1105, "rewardedVideoAd can not load now for it is playing or loading");
      SdkLogger.warn(TAG, "load: action ignore，ad is playing or loading");

      return;
    }

    // 5: failed, 4: closed early, 8: completed, 9: closed after completion
    if (state == 5
        || state == 4
        || state == 8
            || state == 9) {
      videoAdResponse = null;
      state = 6;
      backVideoAd.loadAd();
      loadCallback = callback;
      SdkLogger.info(TAG, "load: loadAd");
    }
  }

  /**
   * 播放广告
   */
  public void show(AdCallback callback) {
    if (backVideoAd == null) {
      notifyError(callback, 1106, "rewardedVideoAd has not been initialized");
      SdkLogger.warn(TAG, "show: mVivoVideoAd == null");

      return;
    }

    if (state == 7 || state == 6) {
      notifyError(callback, 1106, "rewardedVideoAd can not be show now for it is playing or loading");
      SdkLogger.warn(TAG, "show: rewardedVideoAd can not be show now for it is playing or loading");

      return;
    }

    // The null response check also rejects a show when no ad has been loaded in a state not named
    // here.
    if (state == 5
        || state == 4
        || videoAdResponse == null
            || state == 8
            || state == 9) {
      notifyError(callback, 1106, "rewardedVideoAd needs to be refresh");
      SdkLogger.warn(TAG, "show: rewardedVideoAd needs to be refresh");

      return;
    }

    if (state == 1) {
      // The bridge is fetched just before playback so back presses and pause or resume during the
      // video reach the SDK.
      setActivityBridge(backVideoAd.getActivityBridge());

      videoAdResponse.playVideoAD(activity);
      playCallback = callback;
      SdkLogger.info(TAG, "show: playVideoAD");
    }
  }

  /**
   * 销毁资源
   */
  public void destroy() {
    // All teardown runs on the main thread, whatever thread destroy is called from.
    ThreadUtils2.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        // 已经被销毁，不处理了
        if (activity != null && activity.isDestroyed()) {
          return;
        }

        destroyed = true;

        // A consumed back press means a video is still showing; teardown stops with destroyed set.
        // onVideoClose and onVideoCloseAfterComplete clear the bridge and then call destroy again,
        // so that pass gets past this check.
        if (activityBridge != null && activityBridge.onBackPressed()) {
          // 非法退出
          SdkLogger.warn(TAG, "非法退出");

          return;
        }

        videoAdResponse = null;
        activity = null;

        loadCallback = null;
        playCallback = null;
        adEvent = null;

        activityBridge = null;
        backVideoAd = null;

        // The listeners are removed before the fields are nulled, so the registry and root view
        // stop calling into this presenter.
        if (lifecycleRegistry != null) {
          lifecycleRegistry.removeLifecycleListener(lifecycleListener);

          RootView rootView = lifecycleRegistry.getRootView();
          if (rootView != null) {
            rootView.removeOnBackPressedFeatureListener(backPressedListener);
          }

          lifecycleListener = null;
          backPressedListener = null;
          lifecycleRegistry = null;
        }
      }
    });
  }

  /**
   * The failure callback is answered first, then the event receives the code and message.
   */
  private void notifyError(AdCallback callback, int errorCode, String errorMsg) {
    callbackFailure(callback);

    if (adEvent != null) {
      adEvent.onError(errorCode, errorMsg);
    }
  }

  @Override
  public void onAdLoad(VideoAdResponse videoAdResponse) {
    SdkLogger.info(TAG, "onAdLoad");

    // Stored even when null, so show's null check rejects playback after an empty load.
    this.videoAdResponse = videoAdResponse;

    if (videoAdResponse != null) {
      state = 1;
      callbackSuccess(loadCallback);

      if (adEvent != null) {
        adEvent.onReady();
      }

      AdReportHelper.reportAdRequest(activity, adParamsBuilder != null ? adParamsBuilder.getPositionId() : "",
              "rewardedVideoAd");
    } else {
      // State 5 lets the next load call retry.
      state = 5;
      callbackFailure(loadCallback);

      if (adEvent != null) {
        adEvent.onError(1105, "no material found");
      }

      // Error code 1 is sent to the request report, while the event got 1105.
      AdReportHelper.reportAdRequestFailed(activity, adParamsBuilder != null ? adParamsBuilder.getPositionId() : "",
              "rewardedVideoAd", 1, "videoAdResponse is null");

      SdkLogger.warn(TAG, "onAdLoad: videoAdResponse == null");
    }
  }

  @Override
  public void onAdFailed(VivoAdError vivoAdError) {
    SdkLogger.info(TAG, "onAdFailed");

    state = 5;

    videoAdResponse = null;

    // With a null error the load callback is failed but kept, and neither the event nor the
    // request report is told.
    if (vivoAdError == null) {
      callbackFailure(loadCallback);

      return;
    }

    if (adEvent != null) {
      AdDataUtils.sendErrorCallback(vivoAdError.getErrorCode(), vivoAdError.getErrorMsg(), adEvent, loadCallback);
    }

    // Cleared so a later load outcome cannot answer this same callback again.
    loadCallback = null;

    AdReportHelper.reportAdRequestFailed(activity, adParamsBuilder == null ? "" : adParamsBuilder.getPositionId(),
            "rewardedVideoAd", vivoAdError.getErrorCode(), vivoAdError.getErrorMsg());
  }

  /**
   * 视频播放开始
   */
  @Override
  public void onVideoStart() {
    // State 7 blocks load and show until a close or a play error.
    state = 7;
    callbackSuccess(playCallback);

    SdkLogger.info(TAG, "onVideoStart");
  }

  /**
   * 视频播放结束
   */
  @Override
  public void onVideoCompletion() {
    // No event is sent here; the reward is signalled later by onClose(true) when the window
    // closes.
    state = 8;
    videoAdResponse = null;

    SdkLogger.info(TAG, "onVideoCompletion: 播放视频结束，记录奖励");
  }

  /**
   * 关闭广告弹窗
   */
  @Override
  public void onVideoCloseAfterComplete() {
    state = 9;
    videoAdResponse = null;

    setActivityBridge(null);

    if (adEvent != null) {
      adEvent.onClose(true);
    } else {
      SdkLogger.warn(TAG, "onVideoCompletion: mIRewardedVideoAdEvent == null");
    }

    // Finishes a teardown that destroy stopped while the bridge was consuming a back press.
    if (destroyed) {
      destroy();
    }

    SdkLogger.info(TAG, "onVideoCloseAfterComplete: 视频播放完成并回到快应用");
  }

  /**
   * 提前关闭广告
   */
  @Override
  public void onVideoClose(int closeType) {
    state = 4;

    videoAdResponse = null;

    setActivityBridge(null);

    if (adEvent != null) {
      // false tells the event the video was closed before completion, so no reward.
      adEvent.onClose(false);
    } else {
      SdkLogger.warn(TAG, "onVideoClose: mIRewardedVideoAdEvent == null");
    }

    if (destroyed) {
      destroy();
    }

    SdkLogger.info(TAG, "onVideoClose: 视频播放中断，无奖励");
  }

  /**
   * 视频播放失败
   */
  @Override
  public void onVideoError(VivoAdError vivoAdError) {
    state = 5;

    videoAdResponse = null;

    if (vivoAdError == null) {
      callbackFailure(playCallback);

      return;
    }

    if (adEvent != null) {
      AdDataUtils.sendErrorCallback(vivoAdError.getErrorCode(), vivoAdError.getErrorMsg(), adEvent, playCallback);
    }

    // Cleared so the play callback is answered only once.
    playCallback = null;

    AdReportHelper.reportAdRequestFailed(activity, adParamsBuilder == null ? "" : adParamsBuilder.getPositionId(),
            "rewardedVideoAd", vivoAdError.getErrorCode(), vivoAdError.getErrorMsg());

    SdkLogger.info(TAG, "onVideoError: 播放视频出错");
  }

  /**
   * Returns true only when the bridge consumes the press; false leaves back handling to the host.
   */
  private RootView.OnBackPressedFeatureListener backPressedListener = new RootView.OnBackPressedFeatureListener() {
    @Override
    public boolean onBackPressed() {
      if (activityBridge != null) {
        return activityBridge.onBackPressed();
      } else {
        SdkLogger.warn(TAG, "mActivityBridge is null");

        return false;
      }
    }
  };

  private LifecycleListener lifecycleListener = new LifecycleListener() {
    @Override
    public void onResume() {
      super.onResume();

      if (activityBridge != null) {
        activityBridge.onResume();

        SdkLogger.info(TAG, "LifecycleListener: onResume");
      }
    }

    @Override
    public void onPause() {
      super.onPause();

      if (activityBridge != null) {
        activityBridge.onPause();

        SdkLogger.info(TAG, "LifecycleListener: onPause");
      }
    }

    @Override
    public void onDestroy() {
      // Host destruction runs the same main-thread teardown as an explicit destroy call.
      destroy();

      SdkLogger.info(TAG, "LifecycleListener: onDestroy");
    }
  };
}
