/*
 * Runs a once-a-day job built around an RTC alarm. scheduleDailyAlarm arms a repeating daily alarm
 * for the next local midnight plus a random offset under one hour. Each delivery of that alarm
 * reaches onReceive, which queues five usage reports on ScheduleWorker. Still inside onReceive, it
 * also decides whether to refresh the home-screen widget's carousel words and recommendation data.
 * Every report goes out through ReportHelper2.reportSingleDelay with its own event id and string
 * parameters.
 */
package com.vivo.hybrid.main.application;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.main.adapter.MenubarShortcutProvider;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.appwidget.AppWidgetUtils;
import com.vivo.hybrid.main.appwidget.WidgetCarouselManager;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.main.QuickAppSwitch;
import com.vivo.hybrid.privately.bridge.AppWidgetHandler;
import com.vivo.hybrid.log.Logger;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EngineActiveAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";
    /**
     * Sent as the report_type value of the active event posted on each alarm.
     */
    private static final String ONCE_REPORT_TYPE = "2";
    /**
     * Sent as the main_time value for alarm-driven active reports.
     */
    private static final long mainTime = -1;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The reports are posted as one Runnable rather than run inline, so the widget checks
        // below run on the receiving thread and do not depend on them.
        ScheduleWorker.post(new Runnable() {
            public void run() {
                reportActiveEvent(ONCE_REPORT_TYPE, mainTime);
                reportInstalledPackages(context);
                WidgetCarouselManager.reportWidgetRetention(context);
                reportButtonState(context);
                reportFastAppCount();
            }
        });

        // Hot words are loaded only when all three hold: the device is not a tablet, an app widget
        // exists, and a network is available.
        if (!SystemPropertiesUtils.isTablet() && AppWidgetHandler.hasAppWidget(context) && NetworkUtils.isNetworkAvailable(context)) {
            Logger.info(TAG, "load Widget carousel data");
            WidgetCarouselManager.getInstance(context).loadHotWords(true);
        } else {
            Logger.info(TAG, "do not load Widget carousel data");
        }

        List<AppItem> appItems = AppManager.getInstance().getAppItemList();
        AppWidgetUtils.removeExcludedApps(appItems);
        // The size test comes after removeExcludedApps on the same list. A list holding only
        // excluded apps therefore counts as empty and, when online, triggers the recommendation
        // update.
        if (appItems.size() == 0 && NetworkUtils.isNetworkAvailable(context)) {
            Logger.info(TAG, "update widget recommend data");
            WidgetCarouselManager.getInstance(context).updateHistoryWidget(true, false);
        }
    }

    private static int randomDelay() {
        // nextFloat is in [0, 1), so the result is in [0, 3,600,000) ms. For example, 0.25 gives
        // 900,000 ms, which is 15 minutes.
        return (int) (new SecureRandom().nextFloat() * (1000.0f * 60 * 60));
    }

    public static void scheduleDailyAlarm(final Context context) {
        ScheduleWorker.post(new Runnable() {
            public void run() {
                Calendar c = Calendar.getInstance();
                // Calendar is lenient by default, so day 32 of January normalises to 1 February.
                // Milliseconds are not cleared, so the trigger keeps the current sub-second part.
                c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 1);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);

                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Adding the delay spreads the first trigger over the hour after midnight. Later
                // repeats keep the same offset because the interval is exactly one day.
                long delay = randomDelay();
                Intent intent = new Intent();
                intent.setAction("com.vivo.hybrid.action.ENGINE_ACTIVE_ALARM");
                // the manifest's receiver takes no implicit broadcast (API 26 on): this package's
                intent.setPackage(context.getPackageName());
                try {
                    // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on
                    // every call. AlarmManager then replaces the earlier alarm instead of adding a
                    // second one. FLAG_IMMUTABLE satisfies the explicit-mutability requirement of
                    // newer Android releases.
                    PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    // From KitKat on, setRepeating is itself inexact. RTC alarms do not wake the
                    // device; a missed trigger is delivered at the next wake-up.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        am.setInexactRepeating(AlarmManager.RTC, c.getTimeInMillis() + delay, AlarmManager.INTERVAL_DAY, sender);
                    } else {
                        am.setRepeating(AlarmManager.RTC, c.getTimeInMillis() + delay, AlarmManager.INTERVAL_DAY, sender);
                    }
                } catch (RuntimeException e2) {
                    // On failure the alarm stays unset; nothing here retries until
                    // scheduleDailyAlarm is called again.
                    Logger.error(TAG, "Schedule a repeating alarm RuntimeException:", e2);
                }
            }
        });
    }

    public static void reportActiveEvent(String reportType, long mainTime) {
        Map<String, String> params = new HashMap<>();
        params.put("report_type", reportType);
        // The pid of whichever process sends the report, letting separate process lifetimes be
        // told apart.
        params.put("pid", String.valueOf(android.os.Process.myPid()));
        params.put("main_time", String.valueOf(mainTime));
        ReportHelper2.reportSingleDelay("00063|022", params);
    }

    public static void reportFastAppCount() {
        int count = AppManager.getInstance().getAppCount();
        Map<String, String> params = new HashMap<>();
        params.put("fastapp_num", String.valueOf(count));
        ReportHelper2.reportSingleDelay("00064|022", params);
    }

    public static void reportInstalledPackages(Context context) {

        List<AppItem> appItems = AppManager.getInstance().getAppItemList();
        // The app list only gates this report: an empty or null list sends nothing. The reported
        // names come from the shortcut set below, not from appItems.
        if (null == appItems || appItems.size() < 1) {
            Logger.info(TAG, "AppItems is null");
            return;
        }
        Set<String> packageNames = MenubarShortcutProvider.getShortcutPkgSet(context);
        StringBuilder builder = new StringBuilder();
        // A null or empty shortcut set still sends the event, with an empty package value.
        if (packageNames != null && packageNames.size() > 0) {
            for (String pkg : packageNames) {
                if("com.vivo.hybrid".equals(pkg)){
                    continue;
                }
                // Commas go only between entries. For example, {a, com.vivo.hybrid, b} becomes
                // "a,b", in the set's iteration order.
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(pkg);
            }
        }

        Map<String, String> params = new HashMap<>();
        params.put("package", builder.toString());
        ReportHelper2.reportSingleDelay("00075|022", params);
    }

    public static void reportButtonState(Context context) {
        boolean quickAppState = QuickAppSwitch.getInstance(context).isEnabled();
        boolean stealthModeShow = AppPrefs.isUrlServiceSwitch(context);
        // Nothing is sent when both switches are on. Both off sends "3", only the URL-service
        // switch off sends "2", and only the quick-app switch off sends "1".
        if (!quickAppState || !stealthModeShow) {
            Map<String, String> params = new HashMap<>();
            if (!quickAppState && !stealthModeShow) {
                params.put("button_name", "3");
            } else if (!stealthModeShow) {
                params.put("button_name", "2");
            } else {
                params.put("button_name", "1");
            }
            ReportHelper2.reportSingleDelay("00563|022", params);
        }
    }
}
