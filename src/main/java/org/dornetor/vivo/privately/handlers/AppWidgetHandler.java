/*
 * Lets a page ask the home-screen launcher to add the quick app widget, by sending an explicit
 * broadcast to the launcher package. It also checks whether that widget is already placed by
 * scanning the launcher's favorites content provider for the widget provider's class name. Adding
 * the widget is also reported as a statistics event.
 */
package org.dornetor.vivo.privately.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import java.util.HashMap;

import org.json.JSONException;
import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.brivirel.model.AppInfo;
import org.dornetor.sdk.util.SdkLogger;

import com.vivo.hybrid.common.ui.StatisticsReporter;

/**
 * Privately api for handling widget operation
 */
public class AppWidgetHandler {

    /**
     * Add quick app widget to home screen
     *
     * @param request api request
     * @throws JSONException
     */
    public static void addWidget(ApiRequest request) throws JSONException {
        Activity activity = request.getHost().getActivity();
        // The broadcast names the launcher package, the host app's dispatcher activity and the
        // widget provider class as extras.
        Intent intent = new Intent("vivo.intent.action.WIDGET_ADD");
        intent.setPackage("com.evmerel.launcher2");
        intent.putExtra("packageName", "com.vivo.hybrid");
        intent.putExtra("className", "com.vivo.hybrid.main.DispatcherActivity");
        intent.putExtra("widgetPackageName", "com.vivo.hybrid");
        intent.putExtra("widgetClassName", "com.vivo.hybrid.main.appwidget.QuickappWidgetProvider");
        // The callback reports SUCCESS once the broadcast has been sent. It does not wait to see
        // whether the launcher added the widget.
        activity.sendBroadcast(intent);
        reportWidgetEvent(request, "00062|022");
        request.getCallback().callback(ApiResult.SUCCESS);
    }

    /**
     * Sends the event with the quick app's package only when the request has app info. Otherwise
     * it only logs an error.
     */
    private static void reportWidgetEvent(ApiRequest request, String type) {
        AppInfo appInfo = request.getAppContext().getAppInfo();
        if (null != appInfo) {
            HashMap<String, String> eParams = new HashMap<>();
            eParams.put("rpk_package", appInfo.getPackage());
            StatisticsReporter.reportEvent(request.getHost().getActivity(), type, eParams, true);
        } else {
            SdkLogger.error("AppWidgetHandler", "appinfo is null, can not report");
        }
    }

    /**
     * Check whether widget is added or not
     *
     * @param request
     * @throws JSONException
     */
    public static void checkWidgetAdded(ApiRequest request) throws JSONException {
        boolean added = hasAppWidget(request.getHost().getActivity());
        request.getCallback().callback(new ApiResult(added));
    }

    /**
     * Queries favorites rows whose itemType is 10 or 20 and returns true at the first row whose
     * intent text contains the widget provider class name. A null cursor, no match, an
     * SQLException or any RuntimeException all give false.
     */
    private static boolean hasAppWidget(Context ctx) {
        String queryConstant = "content://com.evmerel.launcher2.settings/favorites?notify=true";
        Uri localUri = Uri.parse(queryConstant);
        Cursor localCursor = null;
        try {
            localCursor = ctx.getContentResolver().query(localUri, new String[] { "intent" }, "itemType IN(?,?)",
                    new String[] { "10", "20" }, null);
            if (localCursor != null) {
                while (localCursor.moveToNext()) {
                    String intentInfo = localCursor.getString(0);
                    if (intentInfo != null
                            && intentInfo.contains("com.vivo.hybrid.main.appwidget.QuickappWidgetProvider")) {
                        return true;
                    }
                }
            }
            return false;
        } catch (SQLException ex) {
            SdkLogger.error("AppWidgetHandler", "hasAppWidget sql exception: ", ex);
            return false;
        } catch (RuntimeException ex) {
            SdkLogger.error("AppWidgetHandler", "hasAppWidget runtime exception: ", ex);
            return false;
        } finally {
            // Runs on every exit, including the early return true, so the cursor is always closed.
            if (localCursor != null) {
                localCursor.close();
            }
        }
    }
}
