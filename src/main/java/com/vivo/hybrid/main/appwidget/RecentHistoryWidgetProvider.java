/*
 * Drives the recent-history widget. Each update asks the shared WidgetCarouselManager to redraw
 * it, and a custom reload action from a click on the widget goes to the manager's click handler.
 * When the last instance is removed, it zeroes the guide-dialog and request timestamps and clears
 * the cached history, so a widget added later starts from its initial state. The other lifecycle
 * callbacks only log and defer to the base class.
 */
package com.vivo.hybrid.main.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;

public class RecentHistoryWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.info("RecentHistoryWidgetProvider", "onUpdate");
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // 更新小部件
        WidgetCarouselManager.getInstance(context.getApplicationContext()).updateHistoryWidget(false, false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.info("RecentHistoryWidgetProvider", "onReceive action = " + intent.getAction());
            super.onReceive(context, intent);
            // The base AppWidgetProvider does not handle this custom action, so it is checked
            // after super.onReceive; any exception from either step is logged instead of
            // propagating.
            if ("hybrid.appwidget.action.CLICK_RELOAD".equals(intent.getAction())) {
                WidgetCarouselManager.getInstance(context.getApplicationContext()).onWidgetClicked(context);
            }
        } catch (Exception e) {
            Logger.warn("RecentHistoryWidgetProvider", "failed to receive widget broadcast", e);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context,
            AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Logger.info("RecentHistoryWidgetProvider", "onAppWidgetOptionsChanged");
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Logger.info("RecentHistoryWidgetProvider", "onDeleted");
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        Logger.info("RecentHistoryWidgetProvider", "onEnabled");
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        Logger.info("RecentHistoryWidgetProvider", "onDisabled");
        super.onDisabled(context);
        // 在系统中删除桌面小部件的时候会执行这个方法，重设引导时间。
        AppPrefs.setLastShowWidgetGuideDialogTime(context, 0L);
        // Zeroing the last-shown time, ignore count and both request times returns the guide
        // dialog and the recommended and favorite app requests to their never-run state.
        AppPrefs.setWidgetGuideDialogIgnoreCount(context, 0);
        AppPrefs.setLastRequestRcmdAppTime(context, 0L);
        AppPrefs.setLastRequestFavoriteAppTime(context, 0L);

        // Drops any queued redraw and then the cached history, since no instance remains to show
        // them.
        WidgetCarouselManager.getInstance(context).cancelPendingUpdate();
        WidgetCarouselManager.getInstance(context).clearHistoryCache(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        Logger.info("RecentHistoryWidgetProvider", "onRestored");
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }
}
