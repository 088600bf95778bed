/*
 * Reports engine activity, storage use and shortcut data once a day. initReportTimer schedules a
 * repeating daily ALARM_ACTION broadcast for shortly after the next midnight. onReceive handles
 * that broadcast by posting a background job. The job sends the active report, the sizes of the
 * app's directories with the quick app count, and the list of installed quick apps that have
 * shortcuts.
 */
package org.dornetor.vivo.main.application;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.vivo.hybrid.common.ScheduleWorker;

import java.io.File;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.main.apps.AppItem;
import org.dornetor.vivo.main.apps.AppManager;
import org.dornetor.vivo.main.provider.SysOpProviderImpl;
import org.dornetor.vivo.main.upgrade.ReportHelper2;

/**
 * 上报引擎激活率
 */
public class EngineActiveAlarmReceiver extends BroadcastReceiver {

    /**
     * Action of the broadcast scheduled by initReportTimer.
     */
    public static final String ALARM_ACTION = "com.vivo.hybrid.action.ENGINE_ACTIVE_ALARM";
    /**
     * Values for report_type; the daily alarm path sends TYPE_TIMER_REPORT.
     */
    public static final String TYPE_START_REPORT = "1";
    public static final String TYPE_TIMER_REPORT = "2";

    /**
     * 定时上报激活、存储占用和shortcut数据
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        // The directory walk and the reports run on ScheduleWorker rather than inside onReceive.
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                //上报引擎激活率
                reportEngineActive(TYPE_TIMER_REPORT);

                int fastappNum = AppManager.getInstance().getAppCount();
                //files和cache目录所占用的空间
                long cpStorage = getDirSize(context.getFilesDir()) + getDirSize(context.getCacheDir());
                //应用数据目录所占用的空间
                File firstFile = new File(context.getFilesDir().getParent());
                // Measures the parent of the files directory, i.e. the whole app data directory,
                // so it also counts the files and cache directories measured for cpStorage
                // wherever they lie under it.
                long fastAppStorage = getDirSize(firstFile);
                reportEngineStorageState(fastAppStorage, cpStorage, fastappNum);

                //上报各带shortcut有哪些
                reportShortcutList(context);
            }
        });
    }

    /**
     * 获取目录下的所有文件大小
     */
    public long getDirSize(File dir) {

        // A missing path counts as 0 bytes.
        if (dir == null || !dir.exists()) {
            SdkLogger.info("AlarmReceiver", "getDirSize fail,file is not exists");
            return 0;
        }
        if (dir.isDirectory()) {
            long result = 0;
            File[] fileList = dir.listFiles();
            // listFiles returns null for an unreadable directory; that case and an empty directory
            // both count as 0.
            if (fileList == null || fileList.length == 0) {
                return 0;
            }

            // Sums the children recursively, so nested folders are included.
            for (File aFileList : fileList) {
                // 递归调用继续统计
                result += getDirSize(aFileList);
            }
            return result;
        } else {
            // 计算当前文件大小
            long caseSize;
            caseSize = dir.length();
            return caseSize;
        }
    }

    /**
     * 随机时间，发送定时任务
     */
    private static int randomDelay() {
        SecureRandom random = new SecureRandom();
        // Uniform delay below one hour in milliseconds, e.g. 0.25 gives 900000 ms, i.e. 15
        // minutes.
        float rand = random.nextFloat();
        return (int) (rand * 3600000F);
    }

    /**
     * 上报延时定时器
     */
    public static void initReportTimer(final Context context) {
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                Calendar date = Calendar.getInstance();
                // Moves to 00:00:00 local time on the next day. Calendar is lenient by default, so
                // day 32 rolls into the next month. Milliseconds are not cleared.
                date.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH) + 1);
                date.set(Calendar.HOUR_OF_DAY, 0);
                date.set(Calendar.MINUTE, 0);
                date.set(Calendar.SECOND, 0);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The random delay spreads the reports over the hour after midnight.
                long randomTime = randomDelay();
                Intent alarmIntent = new Intent();
                alarmIntent.setAction(ALARM_ACTION);
                // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each
                // call, so scheduling again replaces the earlier alarm instead of adding one.
                PendingIntent alarmPending = PendingIntent.getBroadcast(context, 0, alarmIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                //小于4.4才触发
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    // RTC alarms do not wake the device; an alarm that falls due while the device
                    // sleeps is delivered at the next wake-up.
                    alarmManager.setInexactRepeating(AlarmManager.RTC, date.getTimeInMillis() + randomTime,
                            AlarmManager.INTERVAL_DAY, alarmPending);
                } else {
                    alarmManager.setRepeating(AlarmManager.RTC, date.getTimeInMillis() + randomTime,
                            AlarmManager.INTERVAL_DAY, alarmPending);
                }
            }
        });
    }

    public static void reportEngineActive(String reportType) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("report_type", reportType);
        // Each call sends one event tagged with the given report type and the current process id.
        eventParams.put("pid", String.valueOf(android.os.Process.myPid()));
        ReportHelper2.reportSingleDelayEvent("", eventParams);
    }

    /**
     * 上报cp和fastApp入口占用空间
     *
     * @param fastAppStorage
     * @param cpStorage
     * @param fastappNum
     */
    public static void reportEngineStorageState(long fastAppStorage, long cpStorage, int fastappNum) {
        // Sizes are sent in bytes as decimal strings.
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("fastapp_storage", String.valueOf(fastAppStorage));
        eventParams.put("cp_storage", String.valueOf(cpStorage));
        eventParams.put("fastapp_num", String.valueOf(fastappNum));
        ReportHelper2.reportSingleDelayEvent("", eventParams);
    }

    /**
     * 上报有shortcut的应用列表
     */
    public static void reportShortcutList(Context context) {
        //获取已安装的应用列表
        List<AppItem> apps = AppManager.getInstance().getApps();
        // Nothing is reported when there are no installed apps or no shortcuts.
        if (apps == null || apps.size() < 1) {
            SdkLogger.info("AlarmReceiver", "AppItems is null");
            return;
        }
        //获取有shortcut的列表
        List<String> pkgList = SysOpProviderImpl.getShortcutInstalledList(context);
        if (pkgList == null || pkgList.size() < 1) {
            SdkLogger.info("AlarmReceiver", "shortcut pkg list is null");
            return;
        }

        StringBuilder installedShortcutApps = new StringBuilder();
        int appSize = apps.size();
        // Builds a comma-separated list of the installed package names that also appear in the
        // shortcut list, in the order getApps returns them.
        for (int i = 0; i < appSize; i++) {
            AppItem ai = apps.get(i);
            String packageName = ai.getPackageName();
            if (pkgList.contains(packageName)) {//已安装应用列表在shortcut应用包名列表中
                installedShortcutApps.append(packageName);
                if (i != appSize - 1) {//不是最后一个就拼接','
                    installedShortcutApps.append(',');
                }
            }
        }
        //上报
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("package", installedShortcutApps.toString());
        ReportHelper2.reportSingleDelayEvent("", eventParams);
    }
}
