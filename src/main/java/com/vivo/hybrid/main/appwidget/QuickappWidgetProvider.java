/*
 * Handles update and lifecycle broadcasts for the carousel home-screen widget and passes the work
 * to the shared WidgetCarouselManager singleton. Each update refreshes the widget at once. Then,
 * only while the screen is on, a worker thread decides whether to fetch fresh data or keep
 * rotating the data already held, based on network state and a stored request timestamp. Disabling
 * the last instance stops the carousel, and option changes are reported as a statistics event.
 */
package com.vivo.hybrid.main.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.vivo.hybrid.common.WorkerExecutor;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.hybrid.common.util.ScreenUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.report.ReportHelper2;

public class QuickappWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Logger.info("QuickappWidgetProvider", "onUpdate");
        WidgetCarouselManager.getInstance(context).refreshCarouselWidget(context);

        // With the screen off, the refresh above is the only work done; WidgetCarouselReceiver
        // restarts the rotation on screen-on.
        if (!ScreenUtils.isScreenOn(context)) {
            Logger.info("QuickappWidgetProvider", "screen off");
            return;
        }

        WorkerExecutor.post(new Runnable() {
            @Override
            public void run() {
                // 网络可用且距上次请求超过24小时才重新请求数据，否则直接继续轮播
                boolean isUpdate = Math.abs(
                        System.currentTimeMillis() - AppPrefs.getWidgetRequestCarouselDataTime(context)) > 86400000;
                // Example: a last request 10 hours ago gives isUpdate false, so the held data is
                // posted and rotation restarts; 25 hours ago with a network gives a reload.
                // Because of Math.abs, a clock set back by more than a day also counts as stale.
                // No network always takes the first branch, whatever the time.
                if (!NetworkUtils.isNetworkAvailable(context) || !isUpdate) {
                    WidgetCarouselManager.getInstance(context).postUpdate(false);
                    WidgetCarouselManager.getInstance(context).startCarousel(
                            WidgetCarouselManager.getCarouselInterval(context));
                } else {
                    // Recording the time before the loads start makes the next 24-hour window
                    // begin at this attempt.
                    AppPrefs.setWidgetRequestCarouselDataTime(context, System.currentTimeMillis());
                    WidgetCarouselManager.getInstance(context).loadHotWords(true);
                    WidgetCarouselManager.loadCarouselDataFromProvider(context);
                }
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("QuickappWidgetProvider", "onReceive action = " + intent.getAction());
        // Exceptions from the base dispatch or from reporting are logged and swallowed, so one bad
        // broadcast does not end the receiver process.
        try {
            super.onReceive(context, intent);
            // The base class has already routed the intent to the lifecycle callbacks; an options
            // change, such as a resize, is also reported as a single delayed event.
            if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(intent.getAction())) {
                ReportHelper2.reportSingleDelay("00061|022", null);
            }
        } catch (Exception e) {
            Logger.warn("QuickappWidgetProvider", "failed to receive widget broadcast", e);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Logger.debug("QuickappWidgetProvider", "onDeleted");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Logger.info("QuickappWidgetProvider", "onEnabled");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Android calls this when the last instance of this widget is removed, so the rotation is
        // halted here.
        WidgetCarouselManager.getInstance(context).stopCarousel();
        Logger.info("QuickappWidgetProvider", "onDisabled");
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }
}
