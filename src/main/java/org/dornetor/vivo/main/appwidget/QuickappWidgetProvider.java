/*
 * Serves the home-screen widget. On each update it binds every widget instance to a layout whose
 * click opens a hap URI in view mode. When the platform sends a widget options change, it queues
 * one delayed statistics event through ReportHelper2. The remaining lifecycle callbacks only log
 * after delegating to the base class.
 */
package org.dornetor.vivo.main.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.R;
import org.dornetor.vivo.main.upgrade.ReportHelper2;

/**
 * 轻应用桌面小部件能力提供类，支持桌面小部件
 */

public class QuickappWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "QuickappWidgetProvider";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        SdkLogger.debug(TAG, "onUpdate");
        for (int i = 0; i < appWidgetIds.length; i++) {
            SdkLogger.debug(TAG, "onUpdate appWidgetId=" + appWidgetIds[i]);
            // 创建一个Intent，点击Widget之后启动quickappcenter应用
            Intent launch = new Intent();
            launch.setAction(Intent.ACTION_VIEW);
            // The URI redirects the center app to its search page, and its __SRC__ query carries a
            // source description whose type is desktop_widget.
            launch.setData(Uri.parse("hap://app/com.quickapp.center?redirect=/search&__SRC__={packageName:com.vivo.hybrid,type:desktop_widget}"));
            launch.putExtra("EXTRA_MODE",0x00000004);
            // 点击Widget事件
            PendingIntent pendIntent = PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // 更新Widget
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.dornetor_widget_layout);
            // Every widget id uses request code 0 with FLAG_UPDATE_CURRENT, so all instances share
            // one PendingIntent whose extras are refreshed on each pass. FLAG_IMMUTABLE stops the
            // holder of the intent from filling in or changing it.
            views.setOnClickPendingIntent(R.id.appwidget, pendIntent);
            // Each pass sends a full RemoteViews for that id, replacing the widget's whole layout
            // rather than patching it.
            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class routes the standard widget broadcasts to onUpdate, onDeleted and the
        // other callbacks. The options-changed broadcast is also counted below.
        super.onReceive(context, intent);


        String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE_OPTIONS.equals(action)) {
            // 上报小部件事件：00061|022

            Map<String, String> params = new HashMap<>();
            params.put("cnt", "1");
            // Goes through the delayed path, not the immediate one. Each options change counts as
            // one occurrence, with cnt fixed at 1.
            ReportHelper2.reportSingleDelayEvent("00061|022", params);
        }
        SdkLogger.debug(TAG, "onReceive");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        SdkLogger.debug(TAG, "onDeleted");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        SdkLogger.debug(TAG, "onEnabled");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        SdkLogger.debug(TAG, "onDisabled");
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds,
                           int[] newWidgetIds){
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }


}
