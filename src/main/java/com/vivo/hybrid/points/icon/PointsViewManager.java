/*
 * Manages one floating points icon for the process through a lazily created singleton.
 * initPointsView builds a PointsEntranceView for a LauncherActivity and keeps its content view as
 * the container; preload validates the request, loads the points ad config through PointSdk and
 * sets the preloaded flag; show then posts the view into the container. Failures are answered to
 * the page as error JSON on the request callback, and outcomes are recorded with PointsReporter.
 * Icon, close and attach events, plus task status callbacks registered after an icon click, are
 * passed on to the current PointsViewStateListener.
 */
package com.vivo.hybrid.points.icon;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.vivo.hybrid.LauncherActivity;
import com.vivo.hybrid.common.points.PointsManager;
import com.vivo.hybrid.common.points.PointsReporter;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.points.PointsHelper;
import com.vivo.pointsdk.PointSdk;
import com.vivo.pointsdk.listener.ErrorListener;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.InstalledAppContext;
import org.brivirel.common.utils.QuickAppShortcuts;
import org.brivirel.model.BaseAppInfo;
import org.brivirel.runtime.HapEngine;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类的用途：积分View的管理类，负责创建积分View，以及积分的相关操作
 */
public class PointsViewManager {

    /**
     * Set only after a successful web view preload and never cleared in this class, so one preload
     * enables show from then on.
     */
    private boolean preloaded;
    /**
     * Set by show before the view is really added and cleared by the close button; read together
     * with the container index to decide whether the icon is on screen.
     */
    private volatile boolean showing = false;

    private PointsEntranceView pointsView;
    private ViewGroup container;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private volatile static PointsViewManager instance = null;

    private PointsViewManager() {
    }

    public static PointsViewManager getInstance() {
        if (instance == null) {
            synchronized (PointsViewManager.class) {
                if (instance == null) {
                    instance = new PointsViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * Requires a LauncherActivity, whose content view becomes the container; any other activity or
     * a null appInfo logs and leaves the earlier view and container in place. Each successful call
     * creates a fresh view and replaces the stored one.
     */
    public void initPointsView(Activity activity, BaseAppInfo appInfo) {
        if (appInfo == null || !(activity instanceof LauncherActivity)) {
            Logger.e("PointsViewManager", "initPointsView error: activity or appInfo is error");
            return;
        }
        // Position and zoom come from the app's default display style; empty values leave the
        // view's own defaults in effect.
        String left = appInfo.getDisplayInfo().getDefaultStyle().getString("left");
        String top = appInfo.getDisplayInfo().getDefaultStyle().getString("top");
        String zoomSize = appInfo.getDisplayInfo().getDefaultStyle().getString("zoomSize");

        pointsView = new PointsEntranceView(activity);
        pointsView.setPointsViewClickListener(new PointsEntranceView.PointsViewActionListener() {
            @Override
            public void onIconClicked() {
                // listener is read when the event fires, not when the view is built, so a listener
                // set after init still receives events.
                if (listener != null) {
                    listener.onIconClicked();
                }

                PointsManager.getInstance().setPackageInfo("icon", appInfo.getName(), appInfo.getPackage());
                PointSdk.getInstance().openPointTaskActivity(activity);
                // Status callbacks are registered only here, and each click installs a new
                // PointsManager callback bound to this activity.
                registerStatusCallbacks(activity);
                PointsReporter.reportTipResult(activity, appInfo.getPackage(), appInfo.getName(), "icon", "1", null, null);
            }

            @Override
            public void onCloseClicked() {
                // Close acts only while the view is both flagged as showing and present in the
                // content view, so repeated taps after removal are ignored.
                int index = ((LauncherActivity) activity).getContentView().indexOfChild(pointsView);
                if (showing && index != -1) {//显示、且已经在APP中
                    if (listener != null) {
                        listener.onCloseClicked();
                    }
                    ((LauncherActivity) activity).getContentView().removeView(pointsView);
                    showing = false;

                    PointsReporter.reportTipResult(activity, appInfo.getPackage(), appInfo.getName(), "icon", "2", null, null);
                }
            }

            @Override
            public void onAttached() {
                if (listener != null) {
                    listener.onViewAttached();
                }
                PointsReporter.reportTipResult(activity, appInfo.getPackage(), appInfo.getName(), "icon", "0", "success", null);
            }
        });
        container = ((LauncherActivity) activity).getContentView();

        pointsView.setPointsIconViewParams(left, top, zoomSize);
    }

    public PointsViewStateListener listener;

    public void setListener(PointsViewStateListener listener) {
        this.listener = listener;
    }

    public interface PointsViewStateListener {
        void onViewAttached();

        void onIconClicked();

        void onCloseClicked();

        void onPointsAvailable();

        void onPointsUnavailable();
    }

    private void registerStatusCallbacks(Context context) {

        PointsManager.getInstance().setCallback(new PointsManager.PointsCallback() {

            @Override
            public void onTaskDone() {
                if (listener != null) {
                    listener.onPointsAvailable();
                }

                // After a finished task, records whether a shortcut for "com.quickapp.center" is
                // already installed.
                boolean isCenterInstalled = QuickAppShortcuts.hasShortcutInstalled(context, "com.quickapp.center");
                PointsManager.getInstance().setHasAddedDesktop(isCenterInstalled);
            }

            @Override
            public void onTipDismissed() {
                if (listener != null) {
                    listener.onPointsUnavailable();
                }
            }

            @Override
            public void onDeskAdded() {
                PointsHelper.createQuickAppCenterShortcut(context);
            }
        });
    }

    /**
     * Checks run in order engine, application context, app info, shortcut support, offline list
     * and activity; the first failure answers its error code (1001 internal, 1007 unsupported,
     * 1004 offline) and returns, and only the support and offline failures are also reported.
     */
    public void preload(ActionRequest request) {
        HapEngine hapEngine = request.hapEngine();
        if (hapEngine == null) {
            sendError(request, 1001, "internal error");
            return;
        }

        InstalledAppContext context = hapEngine.getApplicationContext();
        if (context == null) {
            sendError(request, 1001, "internal error");
            return;
        }
        BaseAppInfo appInfo = context.appInfo();
        if (appInfo == null) {
            sendError(request, 1001, "internal error");
            return;
        }
        if (!PointsHelper.isShortcutSupported()) {
            sendError(request, 1007, "Device is not support");
            PointsReporter.reportDialogResult(context.context(), appInfo.getPackage(), appInfo.getName(), "Device is not support", "-1");
            return;

        }
        boolean isFeatureInOfflineList = PointsManager.getInstance().isInOfflineList(hapEngine.getContext(), appInfo.getPackage(), "1");
        if (isFeatureInOfflineList) {
            sendError(request, 1004, "The points entrance has been offline");
            PointsReporter.reportDialogResult(context.context(), appInfo.getPackage(), appInfo.getName(), "The points entrance has been offline", "-1");
            return;
        }
        Activity activity = request.hybridManager().getActivity();
        if (activity == null) {
            sendError(request, 1001, "internal error");
            return;
        }
        // The SDK is initialised with the activity before the config request; getAdParams builds
        // that request's JSON from mediaId and positionId in the raw params.
        PointsManager.getInstance().initPointSdk(activity);
        PointSdk.getInstance().loadPointAdsConfig(new ErrorListener() {

            // The no-argument onError callback is the path that goes on to preload the ad web
            // view: a result of 0 answers SUCCESS and sets preloaded, any other result answers
            // 1001.
            @Override
            public void onError() {
                int result = PointSdk.getInstance().preLoadPointAdsWebView(activity.getApplication(), activity);
                if (result == 0) {
                    request.callback().answer(ActionResponse.SUCCESS);
                    PointsReporter.reportDialogResult(context.context(), appInfo.getPackage(), appInfo.getName(), null, "0");
                    preloaded = true;
                } else {
                    sendError(request, 1001, "internal error");
                    PointsReporter.reportDialogResult(context.context(), appInfo.getPackage(), appInfo.getName(), "internal error", "-1");
                }
            }

            @Override
            public void onErrorCode(int code, String msg) {
                // SDK codes map to page codes: -3 to 1001, -2 to 1003, -1 to 1002 and anything
                // else to 1005; e.g. code -2 answers errCode 1003 with the SDK's message.
                int errCode;
                switch (code) {
                    case -3:
                        errCode = 1001;
                        break;
                    case -2:
                        errCode = 1003;
                        break;
                    case -1:
                        errCode = 1002;
                        break;
                    default:
                        errCode = 1005;
                        break;
                }
                sendError(request, errCode, msg);
                PointsReporter.reportDialogResult(context.context(), appInfo.getPackage(), appInfo.getName(), msg, "-1");
            }
        }, getAdParams(context.context(), request));
    }

    /**
     * The page gets errCode and msg under ActionResponse.CODE_GENERIC_ERROR, e.g.
     * {"errCode":1006,"msg":"Please call preload before show"}.
     */
    private void sendError(ActionRequest request, int err_code, String tip) {
        JSONObject result = new JSONObject();
        try {
            result.put("errCode", err_code);
            result.put("msg", tip);
        } catch (JSONException e) {
            Logger.d("PointsViewManager", "sendPointsAdError json exception", e);
        }
        request.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, result));
    }

    /**
     * A missing mediaId or positionId becomes an empty string through optString; raw params that
     * do not parse as a JSON object surface as a RuntimeException.
     */
    private String getAdParams(Context context, ActionRequest request) {
        HapEngine hapEngine = request.hapEngine();
        // Callers check request.hapEngine() for null before reaching here.
        String packageName = hapEngine.getPackage();
        String versionCode = String.valueOf(hapEngine.getVersionCode());
        String mediaId;
        String positionId;
        try {
            JSONObject params = new JSONObject(request.rawParams());
            mediaId = params.optString("mediaId");
            positionId = params.optString("positionId");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return PointsManager.getInstance().buildPointsJson(context, packageName, versionCode, mediaId, positionId);
    }

    /**
     * Same engine, context and app info checks as preload, then requires a prior successful
     * preload (1006) and a prior initPointsView call (1001 when the view or container is missing).
     */
    public void show(ActionRequest request) {

        HapEngine hapEngine = request.hapEngine();
        if (hapEngine == null) {
            sendError(request, 1001, "internal error");
            return;
        }
        InstalledAppContext context = hapEngine.getApplicationContext();
        if (context == null) {
            sendError(request, 1001, "internal error");
            return;
        }
        BaseAppInfo appInfo = context.appInfo();
        if (appInfo == null) {
            sendError(request, 1001, "internal error");
            return;
        }
        if (!preloaded) {
            sendError(request, 1006, "Please call preload before show");
            PointsReporter.reportTipResult(context.context(), appInfo.getPackage(), appInfo.getName(), "icon", "0", "fail", "Please call preload before show");
            return;
        }

        if (pointsView == null || container == null) {
            sendError(request, 1001, "internal error");
            PointsReporter.reportTipResult(context.context(), appInfo.getPackage(), appInfo.getName(), "icon", "0", "fail", "internal error");
            return;
        }

        int index = container.indexOfChild(pointsView);

        // Returns only when flagged and really present; if showing was set but the posted add has
        // not run yet, index is -1 and another add is posted, which addViewToContainer handles by
        // detaching first.
        if (showing && index != -1) {
            Logger.d("PointsViewManager", "pointsView already showing");
            return;
        }

        // The view was built with the activity in initPointsView, so its context is that activity;
        // a finishing or destroyed one only logs.
        Activity activity = (Activity) pointsView.getContext();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Logger.d("PointsViewManager", "activity is destroyed");
            return;
        }

        // The add is posted to the container's message queue so it runs on the UI thread, while
        // showing is set at once so the flag is already true when this call returns.
        container.post(() -> addViewToContainer(request));
        showing = true;
    }

    private void addViewToContainer(ActionRequest request) {
        // Detaching first matters because ViewGroup.addView throws if the child still has a
        // parent, e.g. after a second posted add.
        ViewParent parent = pointsView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(pointsView);
        }
        container.addView(pointsView);
        // Adding the view to an attached container fires onAttachedToWindow, and through it the
        // attach event and its report; the position is applied right after.
        pointsView.updatePointsLayoutParams(request);
        // Moves the icon above the container's other children so page content does not cover it.
        container.bringChildToFront(pointsView);
    }

}
