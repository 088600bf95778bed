/*
 * Connects the script-side load, show and listener actions for the click-eye interstitial ad to
 * the shared InsertClickEyeAdProvider, which is looked up from ProviderManager under
 * "insert_click_eye_ad". load checks the provider state and InsertClickEyeChecker.checkLoad, then
 * starts the SDK load on the UI thread; its AdListener callbacks become load, error, click and
 * close events on this instance. show works through its own chain of gates and answers the
 * request's callback directly, with success arriving only when the provider reports the ad on
 * screen. Listener registration uses the inherited eventListeners map, keyed by event name.
 * dispose only clears the activity and sets released; it does not touch the provider.
 */
package com.vivo.hybrid.ad.insertclickeyead;

import android.app.Activity;

import com.vivo.hybrid.ad.adapter.provider.AdDataProvider;
import com.vivo.hybrid.ad.adapter.provider.AdDataProviderImpl;
import com.vivo.hybrid.ad.adapter.util.AdDataUtils;
import com.vivo.hybrid.ad.insertclickeyead.report.InsertClickEyeReporter;
import com.vivo.hybrid.common.callbacks.AdView;
import com.vivo.hybrid.log.Logger;
import com.vivo.mobilead.listener.ClickInfo;

import java.util.Map;
import java.util.UUID;

import org.brivirel.bridge.ExtensionManager;
import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.e.LaunchSource;
import org.brivirel.model.BaseAppInfo;
import org.brivirel.render.Page;
import org.brivirel.render.RootView;
import org.brivirel.runtime.ProviderManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * rpk调用插屏点睛广告对应的builtinmodules
 * 实现如下几个基本事件：
 * 加载资源：load
 * 展示：show
 * 添加事件监听：listener
 */
public class InsertClickEyeAdImpl extends org.brivirel.features.ad.b.AdEventInstance implements InsertClickEyeAdCallback {

    /**
     * Set by loadAd and by show, and cleared by dispose. The UI-thread runnable in loadAd reads
     * this field, not its parameter, so it uses whichever activity is stored when the runnable
     * actually runs.
     */
    private Activity activity;
    /**
     * Passed to the provider's loadAd, which puts it into the ad parameter builder as the channel.
     */
    private String channel;
    /**
     * Set once by dispose() and never cleared. The asynchronous ad callbacks check it so they stop after
     * release.
     */
    private boolean released;

    /**
     * Takes only the channel; the activity arrives later through load or show.
     */
    public InsertClickEyeAdImpl(String channel) {
        super();
        Logger.debug("InsertClickEyeAdInstance", "InsertClickEyeAdInstance init");
        this.channel = channel;
        this.released = false;
    }

    /**
     * When released, returns without dispatching any event. Otherwise the arguments are checked,
     * and loadAd does the state handling.
     */
    public void load(final Activity activity, final BaseAppInfo appInfo,
                     final LaunchSource source, final long startTime) {
        if (released) {
            return;
        }
        // All three are required. Any null gives error event 1003 and a failure report, and the
        // report still receives the possibly null values. Elapsed time is now minus startTime, in
        // milliseconds.
        if (activity == null || appInfo == null || source == null) {
            final String message = "load:activity == null || appInfo == null || source == null";
            dispatchError(1003, message);
            Logger.debug("InsertClickEyeAdInstance", message);
            InsertClickEyeReporter.reportLoadFailed(activity, appInfo, source, System.currentTimeMillis() - startTime, message);
            return;
        }
        // 拿到数据提供类，提供辅助服务和数据
        loadAd(activity, appInfo, source, startTime);
    }

    /**
     * Answers with the provider's download state, which is -1 when the provider holds no ad
     * object. When no provider is registered, the callback gets no answer at all.
     */
    public void invokeInner(ActionRequest request) {
        InsertClickEyeAdProvider insertClickEyeAdProvider = (InsertClickEyeAdProvider) ProviderManager.getDefault().getProvider("insert_click_eye_ad");
        if (insertClickEyeAdProvider != null) {
            answerDownloadState(request.callback(), insertClickEyeAdProvider.getDownloadState());
        }
    }

    /**
     * 加载广告
     */
    private void loadAd(final Activity activity, final BaseAppInfo appInfo, LaunchSource source, long startTime) {
        // Stored before any check, so the later UI-thread load sees this activity even if the
        // provider lookup succeeds only on this call.
        this.activity = activity;
        final InsertClickEyeAdProvider insertClickEyeAdProvider = (InsertClickEyeAdProvider) ProviderManager.getDefault().getProvider("insert_click_eye_ad");
        if (insertClickEyeAdProvider == null) {
            final String message = "load:dataProvider == null";
            dispatchError(1003, message);
            Logger.debug("InsertClickEyeAdInstance", message);
            InsertClickEyeReporter.reportLoadFailed(activity, appInfo, source, System.currentTimeMillis() - startTime, message);
            return;
        }

        // The checks run in order: ready, then already exposed, then loadable, and anything else
        // is "showing". With state READY the existing ad is reused: a load event is dispatched and
        // no new SDK request is made.
        if (insertClickEyeAdProvider.isReady()) {
            // 已经加载出了广告，不需要再去加载
            Logger.debug("InsertClickEyeAdInstance", "ad ready");
            InsertClickEyeReporter.reportLoad(activity, appInfo, source, System.currentTimeMillis() - startTime);
            // A random UUID with its hyphens removed, giving 32 hex characters. It keys the ad's
            // AppInfo in AdDataProvider and travels with the load event, so the script side can
            // refer back to that app info.
            final String requestId = UUID.randomUUID().toString().replaceAll("-", "");
            AdDataProvider adDataProvider = (AdDataProvider) ProviderManager.getDefault().getProvider("AdDataProvider");
            // The app info is stored only when the registered AdDataProvider is the
            // AdDataProviderImpl class. The load event is dispatched either way.
            if (adDataProvider instanceof AdDataProviderImpl) {
                adDataProvider.putAppInfo(requestId, insertClickEyeAdProvider.getAppInfo());
            }
            dispatchLoad(requestId);
            return;
        }

        // hasBeenShowed is true while the provider state is SHOWING, or once an exposure has set
        // hasShown and the provider's dismiss has not yet cleared it. Either case gives error
        // 2001.
        if (insertClickEyeAdProvider.hasBeenShowed()) {
            Logger.debug("InsertClickEyeAdInstance", "error, hasBeenShowed");
            final String message = "\u5e7f\u544a\u66dd\u5149\u8fc7\uff0c\u4e0d\u5141\u8bb8\u8bf7\u6c42\u65b0\u8d44\u6e90";
            InsertClickEyeReporter.reportLoadFailed(activity, appInfo, source, System.currentTimeMillis() - startTime, message);
            dispatchError(2001, "\u89e6\u53d1\u5355\u6b21\u9891\u63a7");
            return;
        }

        // Loadable states are IDLE, CLOSE, LOAD_FAILED, CLICKED, TIME_OVER, SKIP and
        // FIRST_LOAD_SUCCESS. checkLoad then returns -1 to allow the load, 1 for error 2006, and
        // any other value for error 2007.
        if (insertClickEyeAdProvider.isLoadable()) {
            Logger.debug("InsertClickEyeAdInstance", "load ad");
            int insertClickEyeCheckResult = InsertClickEyeChecker.checkLoad(activity, appInfo, source, startTime);
            if (-1 == insertClickEyeCheckResult) {
                InsertClickEyeReporter.reportLoad(activity, appInfo, source, System.currentTimeMillis() - startTime);

                // The SDK load is posted to the UI thread. released is checked again inside
                // because dispose may run between posting and execution.
                ThreadUtils2.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (released) {
                            return;
                        }
                        // The provider calls onShow from the SDK's onAdReady, so here it means the
                        // load succeeded, not that the ad is displayed.
                        insertClickEyeAdProvider.loadAd(InsertClickEyeAdImpl.this.activity, channel, new AdView.AdListener() {
                            @Override
                            public void onShow() {
                                Logger.debug("InsertClickEyeAdInstance", "onLoadSuccess");
                                if (released) {
                                    return;
                                }
                                final String requestId = UUID.randomUUID().toString().replaceAll("-", "");
                                AdDataProvider adDataProvider = (AdDataProvider) ProviderManager.getDefault().getProvider("AdDataProvider");
                                if (adDataProvider instanceof AdDataProviderImpl) {
                                    adDataProvider.putAppInfo(requestId, insertClickEyeAdProvider.getAppInfo());
                                }
                                dispatchLoad(requestId);
                            }

                            // The SDK error code and message, or 2000 and "unknown" when the SDK
                            // gives no error object, are mapped by AdDataUtils.toErrorInfo before
                            // being dispatched.
                            @Override
                            public void onFail(int code, String message) {
                                Logger.debug("InsertClickEyeAdInstance", "onLoadError");
                                if (released) {
                                    return;
                                }
                                AdDataUtils.ErrorInfo errorInfo = AdDataUtils.toErrorInfo(code, message);
                                dispatchError(errorInfo.code, errorInfo.message);
                            }

                            // The ClickInfo is passed on unchanged; onClick below normalises the
                            // click area.
                            @Override
                            public void onClick(ClickInfo clickInfo) {
                                Logger.debug("InsertClickEyeAdInstance", "onClick");
                                if (released) {
                                    return;
                                }
                                InsertClickEyeAdImpl.this.onClick(clickInfo);
                            }

                            // The provider passes 1 after a skip or a time-over and 2 after the
                            // click-eye close. Either value is delivered to onClose listeners by
                            // onProgress.
                            @Override
                            public void onProgress(int state) {
                                InsertClickEyeAdImpl.this.onProgress(state);
                            }
                        });
                    }
                });
            } else if (1 == insertClickEyeCheckResult) {
                // A check result of 1 maps to error 2006 here as well as in show.
                final String message = "\u89e6\u53d1\u5355\u65e5\u9891\u63a7";
                dispatchError(2006, message);
            } else {
                // Every check result other than -1 and 1 ends here with error 2007.
                final String message = "\u5e73\u53f0\u4f53\u9a8c\u63a7\u5236";
                dispatchError(2007, message);
            }
            return;
        }

        // Only the LOADING, ANIMATION_START and ANIMATION_END states reach this point, because
        // READY, SHOWING and the loadable states are handled above. All three give error 2002.
        Logger.debug("InsertClickEyeAdInstance", "load error, adstate= " + insertClickEyeAdProvider.getState());
        InsertClickEyeReporter.reportLoadFailed(activity, appInfo, source, System.currentTimeMillis() - startTime,
                "\u5e7f\u544a\u6b63\u5728\u5c55\u793a\uff0c\u4e0d\u5141\u8bb8\u8bf7\u6c42\u65b0\u8d44\u6e90");
        dispatchError(2002, "\u5e7f\u544a\u6b63\u5728\u5c55\u793a");
    }

    /**
     * Unlike load, show answers request.callback() directly instead of dispatching events. The
     * success answer is deferred until the provider's onAdShow fires the CloseListener.
     */
    public void show(final ActionRequest request,
                     final BaseAppInfo appInfo,
                     final LaunchSource source,
                     final long startTime) {
        InsertClickEyeAdProvider insertClickEyeAdProvider = null;
        // Replaces the activity stored by load with the activity from the request's hybrid
        // manager.
        this.activity = request.hybridManager().getActivity();

        Page rootPage = null;
        // pagePath stays null when there is no root view or no current page. It goes to every show
        // report, to checkShow and to the provider's showAd.
        RootView rootView = (RootView) request.view().getWebView();
        if (rootView != null) {
            rootPage = rootView.getCurrentPage();
        } else {
            Logger.warn("InsertClickEyeAdInstance", "rootView is null");
        }
        String pagePath = null;
        if (rootPage != null) {
            pagePath = rootPage.getPath();
        }
        // The activity can be null here if the hybrid manager returns none. The answer is 1003,
        // and the failure report receives the null values.
        if (activity == null || appInfo == null || source == null) {
            final String message = "show:mActivity == null || appInfo == null || source == null";
            InsertClickEyeReporter.reportShowFailed(activity, appInfo, source, System.currentTimeMillis() - startTime, message, pagePath);
            request.callback().answer(new ActionResponse(1003, message));
            Logger.debug("InsertClickEyeAdInstance", message);
            return;
        }

        // 拿到数据提供类，提供辅助服务和数据
        insertClickEyeAdProvider = (InsertClickEyeAdProvider)
                ProviderManager.getDefault().getProvider("insert_click_eye_ad");
        // A missing provider is reported and answered with 1003, the same code used for missing
        // arguments.
        if (insertClickEyeAdProvider == null) {
            InsertClickEyeReporter.reportShowFailed(activity, appInfo, source,
                    System.currentTimeMillis() - startTime, "show:dataProvider == null", pagePath);
            request.callback().answer(new ActionResponse(1003, "show:dataProvider == null"));
            Logger.debug("InsertClickEyeAdInstance", "show:dataProvider == null");
            return;
        }

        // visible is set through the provider's setVisible and by showAd. While it is false the
        // request is answered with 2003, before any other state is checked.
        if (!insertClickEyeAdProvider.isVisible()) {
            Logger.debug("InsertClickEyeAdInstance", "error, hasBeenShowed");
            final String message = "\u9996\u5c4f\u672a\u53ef\u89c1\u5373\u5c55\u793a\u5e7f\u544a";
            InsertClickEyeReporter.reportShowFailed(activity, appInfo, source, System.currentTimeMillis() - startTime, message, pagePath);
            request.callback().answer(new ActionResponse(2003, "\u9996\u5c4f\u5c1a\u672a\u53ef\u89c1"));
            return;
        }

        // 判断是否有广告正在展示
        if (insertClickEyeAdProvider.isShowing()) {
            // 广告正在展示，不允许展示广告
            Logger.debug("InsertClickEyeAdInstance", "error, isInsertAdDialogShowing");
            // SHOWING is rejected with 2002 before orientation and exposure are checked.
            final String message = "\u5e7f\u544a\u6b63\u5728\u5c55\u793a\uff0c\u4e0d\u5141\u8bb8\u5c55\u793a\u5e7f\u544a";
            InsertClickEyeReporter.reportShowFailed(activity, appInfo, source, System.currentTimeMillis() - startTime, message, pagePath);
            request.callback().answer(new ActionResponse(2002, "\u5e7f\u544a\u6b63\u5728\u5c55\u793a"));
            return;
        } else {
            // 横屏不允许展示插屏点睛广告
            if ("landscape".equalsIgnoreCase(insertClickEyeAdProvider.getOrientation())) {
                // The orientation comes from the provider's onEvent and defaults to "portrait".
                // The case-insensitive comparison means "LANDSCAPE" is rejected too, with 2004.
                Logger.debug("InsertClickEyeAdInstance", "error, orientation landscape");
                final String message = "\u6a2a\u5c4f\u72b6\u6001\u4e0d\u5141\u8bb8\u5c55\u793a\u7ad6\u5c4f\u70b9\u775b\u63d2\u5c4f\u5e7f\u544a";
                InsertClickEyeReporter.reportShowFailed(activity, appInfo, source, System.currentTimeMillis() - startTime, message, pagePath);
                request.callback().answer(new ActionResponse(2004, "\u6a2a\u5c4f\u72b6\u6001\u5e7f\u544a\u5c55\u793a\u5931\u8d25"));
                return;
            }

            // Reached only when the state is not SHOWING, so this fires on the hasShown flag. The
            // answer carries the code 2001 as an Integer payload.
            if (insertClickEyeAdProvider.hasBeenShowed()) {
                Logger.debug("InsertClickEyeAdInstance", "error, hasBeenShowedDuringLaunch");
                final String message = "\u5e7f\u544a\u66dd\u5149\u8fc7\uff0c\u4e0d\u5141\u8bb8\u518d\u6b21\u66dd\u5149";
                InsertClickEyeReporter.reportShowFailed(activity, appInfo, source, System.currentTimeMillis() - startTime, message, pagePath);
                // Answered with code 2001 and the Integer 2001 as payload, not a message string.
                request.callback().answer(new ActionResponse(2001, Integer.valueOf(2001)));
                return;
            }

            // Only the READY state can show. Every other state falls to the else branch and is
            // answered with 2005.
            if (insertClickEyeAdProvider.isReady()) {
                // 判断插屏点睛广告是否加载成功
                Logger.debug("InsertClickEyeAdInstance", "insertclickeyead ready");
                // 判断插屏广告是否满足展示条件
                int insertClickEyeCheckResult = InsertClickEyeChecker.checkShow(activity, appInfo, source, startTime, pagePath);
                // checkShow returns -1 to allow the show. In that case the show is reported, and
                // the provider shows the ad on the UI thread if it is still READY at that moment.
                if (-1 == insertClickEyeCheckResult) {
                    Logger.debug("InsertClickEyeAdInstance", "allow show");
                    InsertClickEyeReporter.reportShow(activity, appInfo, source, System.currentTimeMillis() - startTime, pagePath);
                    // The provider calls this listener from the SDK's onAdShow. The SUCCESS answer
                    // therefore marks the moment the ad appears on screen, not when it is closed.
                    insertClickEyeAdProvider.showAd(activity, pagePath, new AdView.CloseListener() {
                        @Override
                        public void onClose() {
                            Logger.debug("InsertClickEyeAdInstance", "onShow");
                            if (released) {
                                return;
                            }
                            // Checked again because this runs later, from an SDK callback.
                            if (request == null || request.callback() == null) {
                                return;
                            }
                            request.callback().answer(ActionResponse.SUCCESS);
                        }
                    });
                } else {
                    // Result codes map as follows: 1, 2 and 3 give 2006, 4 gives 2008 and 5 gives
                    // 2009. The result is logged afterwards in every case.
                    if (1 == insertClickEyeCheckResult) {
                        request.callback().answer(new ActionResponse(
                                2006, "\u89e6\u53d1\u5355\u65e5\u9891\u63a7"));
                    } else if (3 == insertClickEyeCheckResult || 2 == insertClickEyeCheckResult) {
                        // Results 2 and 3 share code 2006 and its message with result 1.
                        request.callback().answer(new ActionResponse(
                                2006, "\u89e6\u53d1\u5355\u65e5\u9891\u63a7"));
                    } else if (4 == insertClickEyeCheckResult) {
                        // Result 4 is answered with code 2008.
                        request.callback().answer(new ActionResponse(
                                2008, "\u8d85\u51fa\u5e7f\u544a\u9002\u7528\u573a\u666f"));
                    } else if (5 == insertClickEyeCheckResult) {
                        // Result 5 is answered with code 2009.
                        request.callback().answer(new ActionResponse(
                                2009, "\u5e7f\u544a\u5c55\u793a\u592a\u9891\u7e41"));
                    }
                    Logger.debug("InsertClickEyeAdInstance", "\u6ca1\u6709\u5c55\u793a\u6743\u9650\uff0c\u6743\u9650\u72b6\u6001= " + insertClickEyeCheckResult);
                }
                return;
            } else {
                // Not-ready states are reported and answered with 2005. The message tells the
                // caller to call load first.
                Logger.debug("InsertClickEyeAdInstance", "insertclickeyead data is not ready");
                InsertClickEyeReporter.reportShowFailed(activity, appInfo, source, System.currentTimeMillis() - startTime, "\u5e7f\u544a\u7d20\u6750\u672a\u52a0\u8f7d\u5b8c\u6210\uff0c\u8bf7\u5148\u8c03\u7528load\u65b9\u6cd5\u52a0\u8f7d\u8d44\u6e90", pagePath);
                request.callback().answer(new ActionResponse(2005, "\u5e7f\u544a\u7d20\u6750\u672a\u52a0\u8f7d\u5b8c\u6210\uff0c\u8bf7\u5148\u8c03\u7528load\u65b9\u6cd5\u52a0\u8f7d\u8d44\u6e90"));
                return;
            }
        }
    }

    /**
     * Only logs the action; registration is left to the base class.
     */
    @Override
    public void addListener(final ActionRequest request) {
        Logger.debug("InsertClickEyeAdInstance", "addListener action= " + request.action());
        super.addListener(request);
    }

    /**
     * Maps each off-action to its event key; for example, "offClick" maps to "onClick". An
     * unrecognised action maps to the empty key. With a valid jsCallback id only that one callback
     * is removed from the event's map; otherwise every listener for the event is dropped.
     */
    @Override
    public void removeListener(ActionRequest request) {
        final String action;
        action = request.action();
        Logger.debug("InsertClickEyeAdInstance", "removeListener action= " + action);

        final String callback;
        switch (action) {
            case "offLoad":
                callback = "onLoad";
                break;
            case "offError":
                callback = "onError";
                break;
            case "offClose":
                callback = "onClose";
                break;
            case "offClick":
                callback = "onClick";
                break;
            default:
                callback = "";
        }

        // The callback id from the request decides between removing a single listener and removing
        // all of them.
        String uid = request.jsCallback();
        if (ExtensionManager.isValidCallback(uid)) {
            Map<String, FeatureCallback> registry = eventListeners.get(callback);
            if (registry != null) {
                registry.remove(uid);
            }
        } else {
            eventListeners.remove(callback);
        }
    }

    /**
     * Builds {"state": n} and answers every registered onClose callback with it. For example,
     * after a skip n is 1. If put throws, resp stays null and is still delivered.
     */
    protected void onProgress(int state) {
        Map<String, FeatureCallback> closeRegistry;
        closeRegistry = eventListeners.get("onClose");
        JSONObject data = new JSONObject();
        ActionResponse resp = null;
        try {
            data.put("state", state);
            resp = new ActionResponse(data);
        } catch (JSONException e) {
            Logger.error("InsertClickEyeAdInstance", e.getMessage());
        }
        // With no onClose registry, the base class's dispatchEvent handles delivery instead.
        if (closeRegistry == null) {
            dispatchEvent("onClose", resp);
            return;
        }

        // 返回onClose回调
        for (Map.Entry<String, FeatureCallback> detailInfo : closeRegistry.entrySet()) {
            detailInfo.getValue().answer(resp);
        }
    }

    /**
     * Sends {"area": n} to every onClick callback, falling back to dispatchEvent when none are
     * registered. Any area other than 1 or 2, or a null ClickInfo, becomes 0; for example, area 3
     * gives {"area": 0}.
     */
    protected void onClick(ClickInfo clickInfo) {
        Map<String, FeatureCallback> clickRegistry;
        clickRegistry = eventListeners.get("onClick");
        JSONObject data = new JSONObject();
        //clickInfo值为空或者返回的点击区域不是预期值(1或2)时，点击区域默认设置为0
        int clickArea = (clickInfo != null && (clickInfo.getClickArea() == 1 || clickInfo.getClickArea() == 2)) ? clickInfo.getClickArea() : 0;
        // If building the payload fails, error 1003 is dispatched and no click event is sent.
        try {
            data.put("area", clickArea);
        } catch (JSONException e) {
            final String message = "data error";
            dispatchError(1003, message);
            e.printStackTrace();
            return;
        }
        ActionResponse response = new ActionResponse(data);
        // Same fallback as onProgress: with no registry, delivery goes through dispatchEvent.
        if (clickRegistry == null) {
            dispatchEvent("onClick", response);
            return;
        }
        //返回onClick回调
        for (Map.Entry<String, FeatureCallback> detailInfo : clickRegistry.entrySet()) {
            detailInfo.getValue().answer(response);
        }
    }

    /**
     * Clears only this instance's activity and sets released. The shared provider and any ad it
     * holds keep their state.
     */
    @Override
    public void dispose() {
        Logger.debug("InsertClickEyeAdInstance", "release");
        this.activity = null;
        released = true;
    }

    /**
     * The feature name under which this instance is registered with the bridge.
     */
    @Override
    public String getFeature() {
        return "service.ad.insertclickeyead";
    }
}
