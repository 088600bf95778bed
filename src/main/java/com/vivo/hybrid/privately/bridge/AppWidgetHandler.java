/*
 * Handles quick-app requests about home-screen widgets. These are adding the widget through the
 * launcher, checking whether one is placed, and relaying recent-history and privacy-status updates
 * to the AppWidget feature through Hybrid.execute. Each request entry point refuses tablets with
 * CODE_FEATURE_ERROR. The two update calls also accept only the com.quickapp.center package and
 * answer 1001 otherwise. Adding uses a launcher activity when the launcher supports it and a
 * broadcast otherwise; both paths report an event from reportAddWidget before answering success.
 */
package com.vivo.hybrid.privately.bridge;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppWidgetUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.util.HashMap;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.model.BaseAppInfo;
import org.brivirel.render.jsruntime.a.JsParamException;
import org.brivirel.render.jsruntime.a.FeatureJsObject;
import org.json.JSONException;
import org.json.JSONObject;

public class AppWidgetHandler {
    public static void addAppWidget(ActionRequest request) throws JSONException {
        if (SystemPropertiesUtils.isTablet()) {
            request.callback().answer(
                    new ActionResponse(ActionResponse.CODE_FEATURE_ERROR, "devices does not support adding appWidget"));
        } else {
            // Launchers with widget support get the explicit add-widget screen; others get the
            // broadcast.
            if (AppWidgetUtils.isLauncherWidgetSupported(request.hybridManager().getActivity())) {
                addWidgetByActivity(request);
            } else {
                addWidgetByBroadcast(request);
            }
        }
    }

    private static void addWidgetByBroadcast(ActionRequest request) throws JSONException {
        Activity activity = request.hybridManager().getActivity();
        final Intent addIntent = new Intent("vivo.intent.action.WIDGET_ADD");
        // Limited to the launcher package, so no other app receives the broadcast.
        addIntent.setPackage("com.evmerel.launcher2");
        addIntent.putExtra("packageName", "com.vivo.hybrid");
        addIntent.putExtra("className", "com.vivo.hybrid.main.DispatcherActivity");
        addIntent.putExtra("widgetPackageName", "com.vivo.hybrid");
        addIntent.putExtra("widgetClassName", "com.vivo.hybrid.main.appwidget.QuickappWidgetProvider");
        // The broadcast gives no result back, so ActionResponse.SUCCESS below does not mean the widget was added.
        activity.sendBroadcast(addIntent);

        reportAddWidget(request, "00062|022");
        request.callback().answer(ActionResponse.SUCCESS);
    }

    private static void addWidgetByActivity(ActionRequest request) throws JSONException {
        Activity activity = request.hybridManager().getActivity();
        try {
            final Intent addIntent = new Intent();
            addIntent.setAction("com.evmerel.launcher.addwidget");
            addIntent.setClassName("com.evmerel.launcher2", "com.evmerel.launcher2.ui.widget.VivoAddWidgetActivity");
            addIntent.putExtra("packageName", "com.vivo.hybrid");
            addIntent.putExtra("className", "com.vivo.hybrid.main.DispatcherActivity");
            addIntent.putExtra("widgetPackageName", "com.vivo.hybrid");
            addIntent.putExtra("widgetClassName", "com.vivo.hybrid.main.appwidget.QuickappWidgetProvider");
            // A failed startActivity is only logged; the event and ActionResponse.SUCCESS are still sent.
            activity.startActivity(addIntent);
        } catch (Exception e) {
            Logger.error("AppWidgetHandler", "addAppWidgetByNew error", e);
        }
        reportAddWidget(request, "00062|022");
        request.callback().answer(ActionResponse.SUCCESS);
    }

    /**
     * Reads the optional adesk_pkg and adesk_type params and stores null for any that is missing.
     * Since -1 stands for a missing type, {"adesk_type":2} reports adesk_type "2" with adesk_pkg
     * null, and a sent -1 is reported as null too.
     */
    private static void reportAddWidget(ActionRequest request, String eventId) throws JSONException {

        BaseAppInfo appInfo = request.installedAppContext().appInfo();
        String pkgKey = "adesk_pkg";
        String typeKey = "adesk_type";
        JSONObject callbackObj = request.jsonParams();
        String pkgValue = null;
        int typeValue = -1;
        if(callbackObj != null) {
            pkgValue = callbackObj.optString("adesk_pkg", null);
            typeValue = callbackObj.optInt("adesk_type", -1);
        }
        HashMap<String, String> map = new HashMap<>();
        // rpk_package is null when the request has no app info.
        map.put("rpk_package", appInfo != null ? appInfo.getPackage() : null);
        map.put(pkgKey, pkgValue == null ? null : pkgValue);
        map.put(typeKey, typeValue != -1 ? String.valueOf(typeValue) : null);
        StatisticsReporter.reportEvent(request.hybridManager().getActivity(), eventId, map, true);
    }

    /**
     * Tablets get CODE_FEATURE_ERROR instead of a boolean.
     */
    public static void queryAppWidget(ActionRequest request) throws JSONException {
        if (SystemPropertiesUtils.isTablet()) {
            request.callback().answer(
                    new ActionResponse(ActionResponse.CODE_FEATURE_ERROR, "devices does not support querying appWidget"));
        } else {
            boolean hasWidget = hasAppWidget(request.hybridManager().getActivity());
            // Answers a bare boolean from hasAppWidget.
            request.callback().answer(new ActionResponse(hasWidget));
        }
    }

    /**
     * True only when the widget provider has at least one placed instance; a null context, a null
     * manager or any exception gives false.
     */
    public static boolean hasAppWidget(Context context) {
        try {
            if (context == null) {
                Logger.warn("AppWidgetHandler", "context = null");
                return false;
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The two-argument ComponentName takes its package from context, so the provider class
            // is looked up in the caller context's package.
            ComponentName appWidgetHost = new ComponentName(context,
                    "com.vivo.hybrid.main.appwidget.QuickappWidgetProvider");

            if (appWidgetManager == null) {
                Logger.warn("AppWidgetHandler", "appWidgetManager = null");
                return false;
            }

            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                    appWidgetHost);

            // A null or empty id array means no widget is placed.
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                return true;
            }
        } catch (Exception e) {
            Logger.error("AppWidgetHandler", "hasAppWidget error", e);
        }

        return false;
    }

    /**
     * 通知最近历史桌面组件更新
     */
    public static void updateRecentHistoryWidget(ActionRequest request) throws JSONException {
        Activity activity = request.hybridManager().getActivity();
        final String pkgName = request.installedAppContext().packageName();
        // Only com.quickapp.center may ask for this update; any other or empty package answers
        // 1001.
        if (TextUtils.isEmpty(pkgName)
                || !"com.quickapp.center".equals(pkgName)) {
            request.callback().answer(
                    new ActionResponse(1001, "permission denied"));
            return;
        }

        if (SystemPropertiesUtils.isTablet()) {
            request.callback().answer(
                    new ActionResponse(ActionResponse.CODE_FEATURE_ERROR,
                            "devices does not support updating recent history widget"));
            return;
        }

        // The update is posted only when a recent-history widget exists, but ActionResponse.SUCCESS is returned
        // either way and before the posted work runs.
        if (AppWidgetUtils.hasRecentHistoryWidget(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyRecentHistoryWidgetUpdate(activity);
                }
            });
        }
        request.callback().answer(ActionResponse.SUCCESS);
    }

    public static void notifyRecentHistoryWidgetUpdate(Context context) {
        // Checked here as well because this method is public and is reached directly through
        // updateWidget.
        if (SystemPropertiesUtils.isTablet()) {
            Logger.info("AppWidgetHandler",
                    "devices does not support updating recent history widget");
            return;
        }

        Request hybridRequest = new Request("AppWidget");

        hybridRequest.setAction("notifyRecentHistoryWidgetUpdate");
        // Asks for the favorite list only: isUpdateRcmdApp is false and isUpdateFavoriteApp is
        // true.
        hybridRequest.addParam("isUpdateRcmdApp", false);
        hybridRequest.addParam("isUpdateFavoriteApp", true);
        Hybrid.execute(context, hybridRequest, null);
    }

    /**
     * 更新推荐桌面组件的隐私授权状态
     */
    public static void updatePrivacyStatus(ActionRequest request) throws JsParamException {
        Activity activity = request.hybridManager().getActivity();
        final String pkgName = request.installedAppContext().packageName();
        // 只允许 com.quickapp.center 更新桌面隐私授权状态
        if (TextUtils.isEmpty(pkgName)
                || !"com.quickapp.center".equals(pkgName)) {
            request.callback().answer(
                    new ActionResponse(1001, "permission denied"));
            return;
        }

        if (SystemPropertiesUtils.isTablet()) {
            request.callback().answer(new ActionResponse(ActionResponse.CODE_FEATURE_ERROR,
                    "devices does not support updating widget privacy status"));
            return;
        }

        final FeatureJsObject jsonObject = request.jsParams();
        // Calls without serialized params get ActionResponse.ERROR and change nothing.
        if (jsonObject == null) {
            Logger.debug("AppWidgetHandler", "notiPrivacyStatus no serialize params.");
            request.callback().answer(ActionResponse.ERROR);
            return;
        }

        final Boolean value = jsonObject.getBooleanOrNull("isPrivacyAgreed");
        // Saving runs later on the UI thread, and SUCCESS below is answered before it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                savePrivacyStatus(activity, value);
            }
        });
        request.callback().answer(ActionResponse.SUCCESS);
    }

    /**
     * Forwards the flag to the AppWidget feature under the action saveQuickAppCenterPrivacyStatus.
     */
    private static void savePrivacyStatus(Context context, boolean isAgree) {

        Request hybridRequest = new Request("AppWidget");

        hybridRequest.setAction("saveQuickAppCenterPrivacyStatus");
        hybridRequest.addParam("isPrivacyAgreed", isAgree);
        Hybrid.execute(context, hybridRequest, null);
    }

    /** Refreshes the favorite apps the widget shows, after a collect state changed. */
    public static void updateWidget(Context context) {
        // Goes through notifyRecentHistoryWidgetUpdate, so tablets skip it and only the favorite
        // list is refreshed.
        notifyRecentHistoryWidgetUpdate(context);
    }
}
