/*
 * Exposes the points bar as a UI component driven by two script methods, preload and show, which
 * must run in that order. preload checks the device, the offline list and the mediaId and
 * positionId parameters, then initializes the points SDK and loads its ad configuration. Only a
 * successful web view preload sets prepared. show asks the container to draw the bar, sized by the
 * zoom attribute and rounded by the corner attribute, and binds container actions to the script
 * events the page registered through addEvent. A click opens the task activity and installs
 * callbacks that relay task completion, shortcut requests and dismissal back to the container.
 * Outcomes go to script fail or success callbacks and to PointsReporter.
 */
package com.vivo.hybrid.points.bar;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.vivo.hybrid.common.points.PointsManager;
import com.vivo.hybrid.common.points.PointsReporter;
import com.vivo.hybrid.points.PointsHelper;
import com.vivo.pointsdk.PointSdk;
import com.vivo.pointsdk.listener.ErrorListener;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.bridge.HybridView;
import org.brivirel.bridge.RunningApp;
import org.brivirel.bridge.InstalledAppContext;
import org.brivirel.common.utils.QuickAppShortcuts;
import org.brivirel.component.Component;
import org.brivirel.component.Container;
import org.brivirel.component.constants.Attributes;
import org.brivirel.features.vivo.adapter.R;
import org.brivirel.model.BaseAppInfo;
import org.brivirel.runtime.HapEngine;

public class PointsBar extends Component {

    /**
     * Set only after preload's web view load returns 0; show refuses to draw the bar until then.
     */
    private boolean prepared;
    /**
     * Event flags set by addEvent. Each container action fires its script event only when the
     * matching flag is set.
     */
    private boolean listenPointsBarShow;
    private boolean listenPointsBarClick;
    private boolean listenPointsBarClose;
    private boolean listenTaskClose;
    private boolean listenTaskShow;

    /**
     * Captured by preload. It is used by the SDK calls and by the click handler, which opens the
     * task page only when this is non-null.
     */
    private Activity activity;
    /**
     * Radius from the corner attribute, passed to the container on show. A value of 0 or less
     * makes the container use its default radius.
     */
    private int cornerRadius;
    /**
     * Scale from the zoom attribute. A value of 0 or less keeps the bar at its default size.
     */
    private double zoomScale;

    public PointsBar(HapEngine hapEngine, Context context, Container parent, int index,
            org.brivirel.component.c.ComponentCallback componentInfo, Map<String, Object> data) {
        super(hapEngine, context, parent, index, componentInfo, data);
    }

    @Override
    protected View createViewImpl() {
        return createContainer();
    }

    /**
     * Create container to build layout
     *
     * @return PointsBarContainer instance PointsBarContainer
     */
    protected PointsBarContainer createContainer() {
        // The container matches the parent's width and wraps its content's height.
        PointsBarContainer container = new PointsBarContainer(mContext);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setComponent(this);
        return container;
    }

    @Override
    public void invokeMethod(String methodName, Map<String, Object> data) {
        // Methods are ignored until the view exists, but every call still reaches the superclass.
        if (hostView != null) {
            if ("preload".equals(methodName)) {
                HybridView hybridView = getHybridView();
                if (hybridView != null) {
                    // preload needs the running app for the activity and the engine, so it is
                    // skipped silently, without a fail callback, when no hybrid view is attached.
                    preloadPointsBar(new RunningApp(hybridView.getHybridManager()), data);
                }
            } else if ("show".equals(methodName)) {
                showPointsBar(data);
            }
        }
        super.invokeMethod(methodName, data);
    }

    private void showPointsBar(Map<String, Object> params) {
        // Stays null when params has no fail entry, which makes every failure below silent toward
        // script.
        String failCallback = null;
        if (params != null && params.containsKey("fail")) {
            failCallback = Attributes.getString(params.get("fail"));
        }
        BaseAppInfo app = getAppInfo();
        if (app == null) {
            if (!TextUtils.isEmpty(failCallback)) {
                notifyFailure(failCallback,
                        1001,
                        "internal error");
            }
            return;
        }
        // Unlike the missing-app case, this failure is reported to PointsReporter even when no
        // fail callback was given.
        if (!prepared) {
            notifyFailure(failCallback,
                    1006,
                    "Please call preload before show");
            PointsReporter.reportTipResult(mContext,
                    app.getPackage(),
                    app.getName(),
                    "bar",
                    "0",
                    "fail",
                    "Please call preload before show");
            return;
        }
        // hostView comes from createViewImpl, which always returns a PointsBarContainer, so this
        // cast holds.
        PointsBarContainer pointsBarContainer = (PointsBarContainer) hostView;
        // Each show replaces any bar already present, because addPointsBar removes all child views
        // first.
        pointsBarContainer.addPointsBar(buildLayoutParams(), cornerRadius);
        // Rebinding replaces the container's previous listener, so repeated shows leave one active
        // listener.
        bindContainerListener();

        // Success is sent to script and reported only when a success callback was supplied.
        if (params != null && params.containsKey("success")) {
            String success = Attributes.getString(params.get("success"));
            // The success callback receives no arguments.
            callback.onJsMethodCallback(getPageId(), success, new Object[0]);
            PointsReporter.reportTipResult(mContext,
                    app.getPackage(),
                    app.getName(),
                    "bar",
                    "0",
                    "success",
                    null);
        }
    }

    /**
     * Checks run in order: app info, device support, offline list, then parameters, and each stops
     * at its first failure. For example, an unsupported device with no mediaId fails with 1007,
     * not 1002.
     */
    private void preloadPointsBar(RunningApp hybridManager, Map<String, Object> params) {
        String failCallback = null;
        if (params != null && params.containsKey("fail")) {
            failCallback = Attributes.getString(params.get("fail"));
        }
        BaseAppInfo app = getAppInfo();
        if (app == null) {
            if (!TextUtils.isEmpty(failCallback)) {
                notifyFailure(failCallback,
                        1001,
                        "internal error");
            }
            return;
        }
        if (!PointsHelper.isShortcutSupported()) {
            if (!TextUtils.isEmpty(failCallback)) {
                notifyFailure(failCallback,
                        1007,
                        "Device is not support");
            }
            // These preload failures are always reported, with result "-1", whether or not a fail
            // callback exists; the missing-app case reports nothing.
            PointsReporter.reportDialogResult(mContext,
                    app.getPackage(),
                    app.getName(),
                    "Device is not support",
                    "-1");
            return;
        }
        if (PointsManager.getInstance()
                .isInOfflineList(mContext, app.getPackage(), "2")) {
            if (!TextUtils.isEmpty(failCallback)) {
                notifyFailure(failCallback,
                        1004,
                        "The points entrance has been offline");
            }
            PointsReporter.reportDialogResult(mContext,
                    app.getPackage(),
                    app.getName(),
                    "The points entrance has been offline",
                    "-1");
            return;
        }
        // Both keys must be present with non-null values. An empty string still passes this check.
        if (params == null || !params.containsKey("mediaId")
                || !params.containsKey("positionId")
                || params.get("mediaId") == null
                || params.get("positionId") == null) {
            if (!TextUtils.isEmpty(failCallback)) {
                notifyFailure(failCallback,
                        1002,
                        "Please check whether the parameters are normal");
            }
            PointsReporter.reportDialogResult(mContext,
                    app.getPackage(),
                    app.getName(),
                    "Please check whether the parameters are normal",
                    "-1");
            return;
        }
        String mediaId = Attributes.getString(params.get("mediaId"));
        String positionId = Attributes.getString(params.get("positionId"));
        // Stored in the field so the click handler and the SDK callbacks below can reach the
        // activity.
        activity = hybridManager.getActivity();
        // The SDK is initialized with this activity before the config load below.
        PointsManager.getInstance().initPointSdk(activity);
        // failCallback is assigned twice, so it is not effectively final; this copy lets the
        // anonymous listener capture it.
        String failTip = failCallback;
        // onErrorCode carries a code and reports a failure. The no-argument onError goes on to the
        // web view preload. The ad URL argument is built before loadPointAdsConfig is called.
        PointSdk.getInstance().loadPointAdsConfig(new ErrorListener() {
            @Override
            public void onErrorCode(int code, String msg) {
                // Maps SDK codes to script codes: -3 to 1001, -2 to 1003, -1 to 1002, and anything
                // else to 1005. For example, code -2 reaches script as 1003 together with the
                // SDK's message.
                int errorCode;
                switch (code) {
                    case -3:
                        errorCode = 1001;
                        break;
                    case -2:
                        errorCode = 1003;
                        break;
                    case -1:
                        errorCode = 1002;
                        break;
                    default:
                        errorCode = 1005;
                }
                if (!TextUtils.isEmpty(failTip)) {
                    notifyFailure(failTip, errorCode, msg);
                }
                PointsReporter.reportDialogResult(mContext,
                        app.getPackage(),
                        app.getName(),
                        msg,
                        "-1");
            }

            @Override
            public void onError() {
                // A preload result of 0 counts as ready. Any other value is sent to script as 1001
                // internal error and leaves prepared unchanged.
                int result = PointSdk.getInstance()
                        .preLoadPointAdsWebView(activity.getApplication(), activity);
                if (result == 0) {
                    // params is non-null by this point, since the parameter check above returns
                    // otherwise. The success callback is optional.
                    if (params != null && params.containsKey("success")) {
                        String successCallback =
                                Attributes.getString(params.get("success"));
                        callback.onJsMethodCallback(getPageId(), successCallback, new Object[0]);
                    }
                    prepared = true;
                    PointsReporter.reportDialogResult(mContext,
                            app.getPackage(),
                            app.getName(),
                            null,
                            "0");
                } else {
                    if (!TextUtils.isEmpty(failTip)) {
                        notifyFailure(failTip,
                                1001,
                                "internal error");
                    }
                    PointsReporter.reportDialogResult(mContext,
                            app.getPackage(),
                            app.getName(),
                            "internal error",
                            "-1");
                }
            }
        }, buildAdUrl(activity.getApplicationContext(), hybridManager, mediaId, positionId));
    }

    /**
     * Walks from hybrid view to manager to installed app context. Any missing link returns null,
     * which show and preload treat as error 1001 and the listeners treat as a reason to skip
     * reporting.
     */
    private BaseAppInfo getAppInfo() {
        HybridView hybridView = getHybridView();
        if (hybridView == null) {
            return null;
        }
        // The manager is wrapped only when present, so the null check below catches a missing
        // manager.
        RunningApp hybridManager = hybridView.getHybridManager() == null ? null : new RunningApp(hybridView.getHybridManager());
        if (hybridManager == null) {
            return null;
        }
        InstalledAppContext applicationContext = hybridManager.getInstalledAppContext();
        if (applicationContext == null) {
            return null;
        }
        return applicationContext.appInfo();
    }

    /**
     * Passes the engine's package name and its version code as a string, for example 12 as "12",
     * to PointsManager together with the two ids.
     */
    private String buildAdUrl(Context context, RunningApp hybridManager, String mediaId, String positionId) {
        HapEngine hapEngine = hybridManager.getHapEngine();
        String packageName = hapEngine.getPackage();
        String versionCode = String.valueOf(hapEngine.getVersionCode());
        return PointsManager.getInstance()
                .buildPointsJson(context, packageName, versionCode, mediaId, positionId);
    }

    /**
     * Scales the default size by zoomScale and clamps each side between its minimum and maximum
     * dimensions.
     */
    private ViewGroup.LayoutParams buildLayoutParams() {
        Context context = mContext;
        // All six dimensions are read again on every show.
        int width_min = context.getResources().getDimensionPixelSize(R.dimen.width152);
        int width_max = context.getResources().getDimensionPixelSize(R.dimen.width160);
        int height_min = context.getResources().getDimensionPixelSize(R.dimen.height39);
        int height_max = context.getResources().getDimensionPixelSize(R.dimen.height41);
        int with_default = context.getResources().getDimensionPixelSize(R.dimen.width156);
        int height_default = context.getResources().getDimensionPixelSize(R.dimen.height40);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (zoomScale > 0) {
            // The cast truncates, and a value equal to a bound takes that bound. For example, with
            // a 300 px default and bounds of 292 and 307, zoom 0.9 gives 270, which is raised to
            // 292.
            int w = (int) (with_default * zoomScale);
            if (w >= width_max) {
                layoutParams.width = width_max;
            } else if (w <= width_min) {
                layoutParams.width = width_min;
            } else {
                layoutParams.width = w;
            }

            int h = (int) (height_default * zoomScale);
            if (h >= height_max) {
                layoutParams.height = height_max;
            } else if (h <= height_min) {
                layoutParams.height = height_min;
            } else {
                layoutParams.height = h;
            }
        } else {
            // An unset, zero or negative zoom uses the default size unscaled.
            layoutParams.width = with_default;
            layoutParams.height = height_default;
        }
        return layoutParams;
    }

    @Override
    protected boolean setAttribute(String name, Object value) {
        // Both attributes are only stored and take effect on the next show; empty values keep the
        // previous setting. Every name still reaches the superclass.
        switch (name) {
            case "corner":
                String corner = Attributes.getString(value);
                if (!TextUtils.isEmpty(corner)) {
                    cornerRadius = Attributes.getInt(mHapEngine, corner);
                }
                break;
            case "zoom":
                String zoom = Attributes.getString(value);
                if (!TextUtils.isEmpty(zoom)) {
                    zoomScale = Attributes.getDouble(zoom);
                }
                break;
            default:
                break;
        }
        return super.setAttribute(name, value);
    }

    @Override
    protected boolean addEvent(String type) {
        // Only records interest in an event; the container listener sends the events later.
        // Unknown types are left to the superclass.
        if ("pointsbarshow".equals(type)) {
            listenPointsBarShow = true;
        } else if ("pointsbarclick".equals(type)) {
            listenPointsBarClick = true;
        } else if ("pointsbarclose".equals(type)) {
            listenPointsBarClose = true;
        } else if ("taskclose".equals(type)) {
            listenTaskClose = true;
        } else if ("taskshow".equals(type)) {
            listenTaskShow = true;
        }
        return super.addEvent(type);
    }

    /**
     * Sends a map with code and msg as the only argument to the named script callback. A null or
     * empty name sends nothing.
     */
    private void notifyFailure(String failTip, int errorCode, String errorMsg) {
        if (TextUtils.isEmpty(failTip)) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("code", errorCode);
        map.put("msg", errorMsg);
        callback.onJsMethodCallback(getPageId(), failTip, new Object[]{map});
    }

    /**
     * Each action first fires its script event if that event was registered. Close and click then
     * also report to PointsReporter, with the values "2" and "1".
     */
    private void bindContainerListener() {
        ((PointsBarContainer) hostView).setPointerBarActionListener(new PointsBarContainer.ActionListener() {
            @Override
            public void onShow() {
                if (listenPointsBarShow) {
                    callback.onJsEventCallback(getPageId(),
                            componentId,
                            "pointsbarshow",
                            PointsBar.this,
                            null,
                            null);
                }
            }

            @Override
            public void onClose() {
                if (listenPointsBarClose) {
                    callback.onJsEventCallback(getPageId(),
                            componentId,
                            "pointsbarclose",
                            PointsBar.this,
                            null,
                            null);
                }
                // Close is reported even when no close event was registered, as long as app info
                // can be found.
                BaseAppInfo app = getAppInfo();
                if (app != null) {
                    PointsReporter.reportTipResult(mContext,
                            app.getPackage(),
                            app.getName(),
                            "bar",
                            "2",
                            null,
                            null);
                }
            }

            @Override
            public void onClick() {
                if (listenPointsBarClick) {
                    callback.onJsEventCallback(getPageId(),
                            componentId,
                            "pointsbarclick",
                            PointsBar.this,
                            null,
                            null);
                }
                // App info may be null here. The task page still opens; only the package info and
                // the report are skipped.
                BaseAppInfo app = getAppInfo();
                // Without an activity from preload, a click sends only its script event: no task
                // page opens and nothing is reported.
                if (activity != null) {
                    if (app != null) {
                        PointsManager.getInstance()
                                .setPackageInfo("bar", app.getName(), app.getPackage());
                    }
                    PointSdk.getInstance().openPointTaskActivity(activity);
                    // Task callbacks are installed on every click, after the task activity is
                    // requested.
                    bindTaskListener();
                    if (app != null) {
                        PointsReporter.reportTipResult(mContext,
                                app.getPackage(),
                                app.getName(),
                                "bar",
                                "1",
                                null,
                                null);
                    }
                }
            }

            @Override
            public void onTaskShow() {
                if (listenTaskShow) {
                    callback.onJsEventCallback(getPageId(),
                            componentId,
                            "taskshow",
                            PointsBar.this,
                            null,
                            null);
                }
            }

            @Override
            public void onTaskClose() {
                if (listenTaskClose) {
                    callback.onJsEventCallback(getPageId(),
                            componentId,
                            "taskclose",
                            PointsBar.this,
                            null,
                            null);
                }
            }
        });
    }

    private void bindTaskListener() {
        // Relays PointsManager callbacks to the container: task done leads to the taskshow event
        // and tip dismissed leads to taskclose, each through the container's listener.
        PointsManager.getInstance().setCallback(new PointsManager.PointsCallback() {
            @Override
            public void onTaskDone() {
                ((PointsBarContainer) hostView).pointsPageShow();
                // Record desktop shortcut state
                boolean isAddedDesktop =
                        QuickAppShortcuts.hasShortcutInstalled(mContext, "com.quickapp.center");
                // Records whether the com.quickapp.center shortcut exists at the moment the task
                // finished.
                PointsManager.getInstance().setHasAddedDesktop(isAddedDesktop);
            }

            @Override
            public void onDeskAdded() {
                // The helper does nothing when the shortcut already exists.
                PointsHelper.createQuickAppCenterShortcut(mContext);
            }

            // Dismissing the tip ends in the taskclose script event, sent through the container.
            @Override
            public void onTipDismissed() {
                ((PointsBarContainer) hostView).pointsPageClose();
            }
        });
    }
}
