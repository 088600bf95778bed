/*
 * Tracks one click-eye interstitial ad through an integer state machine. InsertClickEyeAdImpl
 * reads it through isReady, isLoadable, hasBeenShowed and isShowing. loadAd builds ad parameters
 * from the runtime activity's app info and the launch source, then creates the SDK ad object with
 * a listener whose callbacks set the state, report timings and forward to the caller's AdListener.
 * showAd stores a CloseListener, which the listener's onAdShow invokes, and asks the SDK to show
 * the ad. refresh destroys the current ad object on the UI thread and leaves a loadable state.
 * visible, hasShown and orientation are changed only through setVisible, onAdShow and showAd,
 * dismiss, and onEvent.
 */
package com.vivo.hybrid.ad.insertclickeyead;

import android.app.Activity;
import android.content.Context;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.adapter.params.FullScreenAdParamsProvider;
import com.vivo.hybrid.ad.insertclickeyead.report.InsertClickEyeReporter;
import com.vivo.hybrid.common.callbacks.AdView;
import com.vivo.hybrid.log.Logger;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.unified.clickeye.UnifiedInsertClickEyeAd;
import com.vivo.mobilead.unified.clickeye.UnifiedInsertClickEyeAdListener;

import org.brivirel.bridge.HybridView;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.InstalledAppContext;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.e.LaunchSource;
import org.brivirel.model.BaseAppInfo;
import org.brivirel.runtime.RuntimeActivity;

public class InsertClickEyeAdProvider implements AdView {

    /**
     * The starting state; it counts as loadable.
     */
    private final static int STATE_IDLE = 0;
    // 加载成功
    private final static int STATE_READY = 1;
    // 广告展示中
    private final static int STATE_SHOWING = 2;
    // 广告被点击
    private final static int STATE_CLICKED = 3;
    // 广告被关闭
    private final static int STATE_CLOSE = 4;
    // 广告加载失败
    private final static int STATE_LOAD_FAILED = 5;
    // 广告播放完成
    private final static int STATE_TIME_OVER = 6;
    // 广告拉取中
    private final static int STATE_LOADING = 7;
    // 广告广告跳过
    private final static int STATE_SKIP = 8;
    // 广告进入点睛状态动画开始阶段
    private final static int STATE_ANIMATION_START = 9;
    // 广告进入点睛状态动画结束阶段（进入点睛状态）
    private final static int STATE_ANIMATION_END = 10;
    /**
     * Set only by refresh, and counted as loadable by isLoadable.
     */
    private final static int STATE_FIRST_LOAD_SUCCESS = 11;

    /**
     * Written by the SDK listener callbacks, loadAd and refresh, and read by the Impl both for
     * decisions and for logging.
     */
    private int state = STATE_IDLE;

    /**
     * Recorded when the SDK load starts. onAdReady and onAdFailed subtract it to report the load
     * duration.
     */
    private long loadTime;
    /**
     * Recorded by showAd. onAdShow subtracts it to report how long the show took.
     */
    private long showTime;

    /**
     * Replaced by each loadAd, and set to null by refresh's runnable only if no newer ad has
     * replaced it.
     */
    private UnifiedInsertClickEyeAd clickEyeAd;
    /**
     * Null until a loadAd call passes all its checks. showAd sets the page path on it, and it is
     * passed to the reporter calls in the listener.
     */
    private AdParamsProvider.Builder adParamsBuilder;
    /**
     * Holds the listener from the most recent showAd. onAdShow calls it, so the Impl's show
     * request is answered when the ad actually appears.
     */
    private CloseListener closeListener;

    // 当前插屏广告是否可见
    private boolean visible = false;
    // 广告是否已经曝光过
    private boolean hasShown = false;

    // 竖屏点睛插屏广告必须要知道当前插屏是横屏还是竖屏，否则不允许展示
    private String orientation = "portrait";

    /**
     * 判断是否曝光过
     *
     * @return true->曝光过,  false->未曝光过
     */
    public boolean hasBeenShowed() {
        // For example, state SHOWING returns true even after dismiss; state CLOSE with hasShown
        // true also returns true.
        if (state == STATE_SHOWING) {
            return true;
        }
        return hasShown;
    }

    /**
     * Returns -1 before any load and after refresh has cleared the ad object.
     */
    public int getDownloadState() {
        if (clickEyeAd == null) {
            return -1;
        }
        return clickEyeAd.getAppDownloadState();
    }

    /**
     * 返回广告产品的App详细信息
     *
     * @return AppInfo详细信息
     */
    public AppInfo getAppInfo() {
        if (clickEyeAd == null) {
            return null;
        }
        return clickEyeAd.getAppInfo();
    }

    /**
     * Clearing hasShown and resetting orientation lets a later load or show pass the exposure and
     * landscape checks again, as long as the state is not SHOWING.
     */
    @Override
    public void dismiss() {
        hasShown = false;
        orientation = "portrait";
    }

    /**
     * 判断是否需要重新拉取广告
     *
     * @return true->需要重现拉取，false->不需要
     */
    public boolean isLoadable() {
        // LOADING, READY, SHOWING and the two animation states are not loadable.
        if (state == STATE_FIRST_LOAD_SUCCESS || state == STATE_CLOSE || state == STATE_LOAD_FAILED || state == STATE_IDLE || state == STATE_CLICKED
                || state == STATE_TIME_OVER || state == STATE_SKIP) {
            return true;
        }
        return false;
    }

    public boolean isReady() {
        return state == STATE_READY;
    }

    /**
     * 插屏广告是否展示中
     */
    @Override
    public boolean isShowing() {
        return state == STATE_SHOWING;
    }

    /**
     * 设置插屏点睛广告是否可见
     *
     * @param isVisible true->可见 false->不可见
     */
    @Override
    public void setVisible(boolean isVisible) {
        visible = isVisible;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * 当前广告所处环境判断，方向选择
     *
     * @param event 屏幕方向
     */
    @Override
    public void onEvent(String event) {
        this.orientation = event;
    }

    public String getOrientation() {
        return orientation;
    }

    /**
     * 这个行为是广告先去加载资源
     *
     * @param activity 当前activity
     * @param channel  渠道ID
     * @param listener 广告回调
     */
    public void loadAd(final Activity activity, final String channel,
                       final AdListener listener) {

        // Each guard returns without setting the state or calling the listener, so the caller gets
        // neither a load nor an error event.
        if (!(activity instanceof RuntimeActivity)) {
            return;
        }
        HybridView hybridView = ((RuntimeActivity) activity).getHybridView();
        if (hybridView == null) {
            return;
        }
        HybridManager hybridManager = hybridView.getHybridManager();
        if (hybridManager == null) {
            return;
        }
        InstalledAppContext appContext = hybridManager.getHapContext();
        if (appContext == null) {
            return;
        }
        BaseAppInfo appInfo = appContext.appInfo();
        if (appInfo == null) {
            return;
        }
        // The page path starts empty and is filled in by showAd. The package and version code come
        // from the runtime app's info.
        adParamsBuilder = new AdParamsProvider.Builder().setPackageName(appInfo.getPackage())
                .setVersionCode(appInfo.getVersionCode()).setPagePath("").setChannel(channel);

        // The launch source is parsed from the "runtime.source" system property. When it cannot be
        // parsed, the from id and from type are left unset.
        final LaunchSource source = LaunchSource.parseSource(System
                .getProperty("runtime.source"));
        if (source != null) {
            adParamsBuilder.setFromId(source.getPackageName()).setFromType(source.getType());
        }

        UnifiedInsertClickEyeAdListener vivoAdListener = new UnifiedInsertClickEyeAdListener() {

            // Moves to READY and reports the time since loadTime. The Impl's onShow is called
            // here, so it turns a load success into a load event.
            @Override
            public void onAdReady() {
                Logger.debug("InsertClickEyeAd", "onAdReady: ");
                state = STATE_READY;
                final long spendTime = System.currentTimeMillis() - loadTime;
                InsertClickEyeReporter.reportLoadSuccess(activity, adParamsBuilder, spendTime);
                if (listener != null) {
                    listener.onShow();
                }
            }

            // Sets LOAD_FAILED, which is loadable, so the caller can retry. A null error is
            // reported as code 2000 with message "unknown".
            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                state = STATE_LOAD_FAILED;
                String lastInfo = vivoAdError == null ? "vivoAdError == null" : "errCode:" + vivoAdError.getErrorCode() + ",errMsg:" + vivoAdError.getErrorMsg();
                final long spendTime = System.currentTimeMillis() - loadTime;
                InsertClickEyeReporter.reportAdLoadFailed(activity, adParamsBuilder, spendTime, lastInfo);

                if (listener != null) {
                    int code = 2000;
                    String message = "unknown";
                    if (vivoAdError != null) {
                        code = vivoAdError.getErrorCode();
                        message = vivoAdError.getErrorMsg();
                    }
                    listener.onFail(code, message);
                }
                Logger.debug("InsertClickEyeAd", "onAdFailed: ");
            }

            // Sets SHOWING and hasShown, then records the show with InsertClickEyeChecker under
            // the package name. Recording and reporting are skipped if adParamsBuilder is null.
            // Finally the stored CloseListener is called.
            @Override
            public void onAdShow() {
                state = STATE_SHOWING;
                hasShown = true;
                if (adParamsBuilder != null) {
                    InsertClickEyeChecker.recordShow(activity, adParamsBuilder.getPackageName());
                    InsertClickEyeReporter.reportAdShow(activity, adParamsBuilder, System.currentTimeMillis() - showTime);
                }
                if (closeListener != null) {
                    closeListener.onClose();
                }
                Logger.debug("InsertClickEyeAd", "onAdShow: ");
            }

            // CLICKED is a loadable state, so a load requested after a click starts a new SDK
            // request.
            @Override
            public void onAdClick(int area, ClickInfo clickInfo) {
                state = STATE_CLICKED;
                if (listener != null) {
                    listener.onClick(clickInfo);
                }
                InsertClickEyeReporter.reportAdClick(activity, adParamsBuilder, area, clickInfo);
                Logger.debug("InsertClickEyeAd", "onAdClick: state= " + area);
            }

            // refresh runs before the listener, so the state is already FIRST_LOAD_SUCCESS when
            // onProgress(1) reaches the Impl.
            @Override
            public void onAdSkip() {
                state = STATE_SKIP;
                refresh();
                if (listener != null) {
                    listener.onProgress(1);
                }
                InsertClickEyeReporter.reportAdSkip(activity, adParamsBuilder);
                Logger.debug("InsertClickEyeAd", "onAdSkip: ");
            }

            // Same handling as a skip (refresh, then progress 1), but without a skip report.
            @Override
            public void onAdTimeOver() {
                state = STATE_TIME_OVER;
                refresh();
                if (listener != null) {
                    listener.onProgress(1);
                }
                Logger.debug("InsertClickEyeAd", "onAdTimeOver: ");
            }

            // The animation states are neither loadable nor ready, so a load during the animation
            // gets error 2002 from the Impl.
            @Override
            public void onAnimationStart() {
                state = STATE_ANIMATION_START;
                Logger.debug("InsertClickEyeAd", "onAnimationStart: ");
            }

            @Override
            public void onAnimationEnd() {
                state = STATE_ANIMATION_END;
                Logger.debug("InsertClickEyeAd", "onAnimationEnd: ");
            }

            // Sets CLOSE, which is loadable, and sends progress 2. Unlike a skip or time-over, no
            // refresh runs here, so the ad object stays until the next loadAd or refresh.
            @Override
            public void onClickEyeClose() {
                state = STATE_CLOSE;
                if (listener != null) {
                    listener.onProgress(2);
                }
                InsertClickEyeReporter.reportClickEyeClose(activity, adParamsBuilder);
                Logger.debug("InsertClickEyeAd", "onClickEyeClose: ");
            }
        };

        // The ad object is created and the state set to LOADING before loadAd is called. loadTime
        // is taken just before the request starts.
        clickEyeAd = new UnifiedInsertClickEyeAd(activity, new FullScreenAdParamsProvider(adParamsBuilder).buildParams(), vivoAdListener);
        state = STATE_LOADING;
        loadTime = System.currentTimeMillis();
        clickEyeAd.loadAd();
    }

    /**
     * 插屏点睛广告展示
     *
     * @param closeListener 广告展示回调
     */
    public void showAd(Context context, String pagePath, CloseListener closeListener) {
        // Marking the ad visible here keeps later isVisible checks true until setVisible changes
        // it.
        visible = true;
        this.closeListener = closeListener;
        showTime = System.currentTimeMillis();
        if (adParamsBuilder != null) {
            adParamsBuilder.setPagePath(pagePath);
        }
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isReady is checked again on the UI thread, because the state may have changed
                // between the call and the runnable.
                if (clickEyeAd != null && isReady()) {
                    clickEyeAd.showAd();
                }
            }
        });
    }

    /**
     * Used by the Impl only for logging the state when a load is refused.
     */
    public int getState() {
        return state;
    }

    /**
     * 销毁当前插屏点睛广告
     */
    @Override
    public void refresh() {
        // The state is set at once so isLoadable is true immediately. It is set again after
        // destroy, in case a callback changed it meanwhile, unless a new ad was created since.
        state = STATE_FIRST_LOAD_SUCCESS;
        // Captures the current ad so the runnable destroys exactly this one. The identity check
        // below keeps a newer ad, created by loadAd in the meantime, from being cleared.
        final UnifiedInsertClickEyeAd ad = clickEyeAd;
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    ad.destroy();
                    if (clickEyeAd == ad) {
                        state = STATE_FIRST_LOAD_SUCCESS;
                        clickEyeAd = null;
                    }
                }
            }
        });
    }
}
